/*
 * Tracks the one pending photo file from capture() to onActivityResult(), which the host must
 * forward from its own onActivityResult. capture picks a new file and launches the camera;
 * onActivityResult either drops that file through reset or shrinks it with scaleDown and passes it
 * to the Callback. The host calls saveState and restoreState from its own state callbacks so that
 * a recreated activity keeps the file path and size limits.
 */
package com.seldevan.base.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

/**
 * 调用系统相机拍一张照片：capture() 把照片写到一个新文件，拍照结果交给 onActivityResult，
 * 照片（按 setWidth/setHeight 的大小缩小后）交给 Callback；Activity 被回收时用 saveState/restoreState 保住文件路径
 */
public class CameraHelper {

	private static final String KEY_OUTPUT = "camera_helper_output";
	private static final String KEY_WIDTH = "camera_helper_width";
	private static final String KEY_HEIGHT = "camera_helper_height";

	private final Activity activity;
	private final int requestCode;
	private final Callback callback;

	private int width;
	private int height;
	/**
	 * Null when no capture is pending; after a successful shot it stays set, so getOutputFile
	 * still returns the delivered photo.
	 */
	private File outputFile;

	public CameraHelper(Activity activity, int requestCode, Callback callback) {
		this.activity = activity;
		this.requestCode = requestCode;
		this.callback = callback;
	}

	/**
	 * 照片的最大宽度（像素），0 为不限
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * 照片的最大高度（像素），0 为不限
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	public File getOutputFile() {
		return outputFile;
	}

	/**
	 * 打开相机拍照
	 */
	public void capture() {
		// Each call picks a new time-named file in the photo directory.
		outputFile = new File(CacheDirHelper.getPhotoDir(activity), FileUtils.newMsgFileName(".jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri(outputFile));
		// Lets the camera app read and write the file through a content URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Logger.e("no camera app", e);
			// The launch failed, so the pending file is dropped before the toast.
			reset();
			ToastHelper.makeText(activity, "没有可用的相机").show();
		}
	}

	/**
	 * 拍照结果：拍好了就把照片交给 Callback，否则丢掉
	 * 
	 * @return 是否是本次拍照的结果
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes return false so the host can handle them itself.
		if (requestCode != this.requestCode) {
			return false;
		}
		File file = outputFile;
		// An OK result with no file or an empty file is still treated as a failed shot.
		if (resultCode != Activity.RESULT_OK || file == null || !file.exists() || file.length() == 0) {
			reset();
			return true;
		}
		scaleDown(file);
		if (callback != null) {
			callback.openPreviewFor(file);
		}
		return true;
	}

	/**
	 * 放弃本次拍照（取消或失败）：删掉没拍成的文件
	 */
	public void reset() {
		FileUtils.deleteFileIfExists(outputFile);
		outputFile = null;
	}

	public void saveState(Bundle outState) {
		if (outState == null)
			return;
		if (outputFile != null)
			outState.putString(KEY_OUTPUT, outputFile.getAbsolutePath());
		// Width and height are saved too, because limits set before capture would otherwise be
		// lost when the activity is recreated.
		outState.putInt(KEY_WIDTH, width);
		outState.putInt(KEY_HEIGHT, height);
	}

	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState == null)
			return;
		String path = savedInstanceState.getString(KEY_OUTPUT);
		if (!TextUtils.isEmpty(path))
			outputFile = new File(path);
		// Missing keys keep the current values.
		width = savedInstanceState.getInt(KEY_WIDTH, width);
		height = savedInstanceState.getInt(KEY_HEIGHT, height);
	}

	/**
	 * Android 7 起不能把 file:// 交给别的应用，用 FileProvider（清单里声明了的话）
	 */
	private Uri outputUri(File file) {
		String authority = activity.getPackageName() + ".fileprovider";
		if (Build.VERSION.SDK_INT >= 24 && activity.getPackageManager().resolveContentProvider(authority, 0) != null) {
			try {
				return FileProvider.getUriForFile(activity, authority, file);
			} catch (IllegalArgumentException e) {
				Logger.e("file provider", e);
			}
		}
		return Uri.fromFile(file);
	}

	/**
	 * 比 width x height 大的照片按比例缩小（并按 EXIF 转正）后覆盖原文件
	 */
	private void scaleDown(File file) {
		// Both limits must be set; 0 in either one turns scaling off.
		if (width <= 0 || height <= 0)
			return;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return;
		// The check ignores orientation: the long side is compared with the larger limit and the
		// short side with the smaller. With limits 1280x1920, a 1000x1500 photo is kept and a
		// 4000x3000 one is shrunk.
		if (Math.max(opts.outWidth, opts.outHeight) <= Math.max(width, height)
				&& Math.min(opts.outWidth, opts.outHeight) <= Math.min(width, height))
			return;
		try {
			Bitmap bitmap = BitmapUtils.decodeFitToBox(file.getAbsolutePath(), width, height);
			if (bitmap != null) {
				// Overwrites the original file at quality 90; a null decode leaves the file as
				// taken.
				BitmapUtils.saveJpeg(bitmap, file, 90);
				bitmap.recycle();
			}
		} catch (RuntimeException e) {
			Logger.e("scale photo", e);
		}
	}

	public interface Callback {

		/**
		 * 拍好的照片
		 */
		void openPreviewFor(File file);
	}
}
