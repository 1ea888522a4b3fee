/*
 * Shows one picture, taken by the camera or picked from the gallery, and lets the user either
 * accept it or back out. onCreate works out the file path from the launch intent, then initViews
 * checks it, wires the click listeners and loads the file into the image view. Accepting returns
 * RESULT_OK with the launch data URI, the path and ACTION_USE. Backing out through the on-screen
 * control or the hardware back key first deletes the file when it came from the camera.
 */
package com.bellarix.UI.ui.feeds.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.seldevan.base.util.BitmapUtils;
import com.seldevan.base.util.FileUtils;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.Logger;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import java.io.File;

public final class PicturePreviewActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Callers pass FROM_CAMERA or FROM_GALLERY under this key. Any other value, including the -1
	 * default read in onCreate, leaves imagePath null, so initViews closes the screen.
	 */
	public static final String EXTRA_FROM = "from";
	public static final int FROM_CAMERA = 1;
	public static final int FROM_GALLERY = 0;
	public static final String EXTRA_PATH = "path";
	public static final String EXTRA_ACTION = "action";

	/**
	 * These values come back under EXTRA_ACTION alongside the result code, so callers can tell an
	 * accept from a cancel.
	 */
	public static final int ACTION_USE = 1;
	public static final int ACTION_CANCEL = 0;

	private boolean original = false;
	private ImageView imageView;
	private Button useButton;
	private CheckBox originalCheckBox;
	private String imagePath;
	private RelativeLayout backLayout;
	private RelativeLayout originalLayout;
	private ProgressBar progressBar;
	private Bitmap previewBitmap;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 15) {
				progressBar.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.setData(getIntent().getData());
				intent.putExtra(EXTRA_PATH, imagePath);
				intent.putExtra(EXTRA_ACTION, ACTION_USE);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else if (msg.what == 255) {
				progressBar.setVisibility(View.GONE);
				showPreview(imagePath);
			}
		}

	};
	private int from;
	private boolean needsDecode = true;

	private Runnable decodeTask = new Runnable() {

		@Override
		public void run() {
			if (needsDecode) {
				DisplayMetrics dm = PicturePreviewActivity.this.getResources().getDisplayMetrics();
				int maxWidth = dm.widthPixels;
				int maxHeight = dm.heightPixels;
				previewBitmap = BitmapUtils.decodeFitToBox(imagePath, maxWidth, maxHeight);
				Message msg = new Message();
				msg.what = 255;
				handler.sendMessage(msg);
				needsDecode = false;
			} else {
				Message msg = new Message();
				msg.what = 15;
				handler.sendMessage(msg);
			}

		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.prev_back) {
			// The on-screen back control deletes a camera capture before returning a cancel.
			// Gallery files are left in place.
			deleteTempFile();
			Intent intent = new Intent();
			intent.putExtra(EXTRA_ACTION, ACTION_CANCEL);
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		} else if (v.getId() == R.id.preview_cb) {
			// A CheckBox flips its own checked state when clicked, so only the flag needs flipping
			// here.
			original = original == false ? true : false;
		} else if (v.getId() == R.id.preview_relayout_original) {
			// A tap on the surrounding row does not toggle the CheckBox, so its checked state is
			// set to match the flag.
			original = original == false ? true : false;
			originalCheckBox.setChecked(original);
		} else if (v.getId() == R.id.btn_use) {
			progressBar.setVisibility(View.GONE);
			// The launch intent's data URI is echoed back with the resolved file path, so a
			// gallery caller gets both the URI and the file.
			Intent intent = new Intent();
			intent.setData(getIntent().getData());
			intent.putExtra(EXTRA_PATH, imagePath);
			intent.putExtra(EXTRA_ACTION, ACTION_USE);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The camera file is deleted before the default back handling finishes the activity.
		// Unlike the on-screen control, no result intent is set here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			deleteTempFile();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_preview);
		from = getIntent().getIntExtra(EXTRA_FROM, -1);
		if (from == FROM_CAMERA) {

			// Camera callers pass the file path directly, while gallery callers pass a URI in the
			// intent data that must be resolved.
			imagePath = getIntent().getStringExtra(EXTRA_PATH);
		} else if (from == FROM_GALLERY) {

			// Resolution can yield an empty or null path, and initViews treats that as a failed
			// selection.
			imagePath = BitmapUtils.getPathFromUri(this, getIntent().getData());
		}
		initViews();

	}

	private String copyToBaobao() {
		File file = FileUtils.getCacheSubDir(this, "baobao");
		File saved = new File(file, FileUtils.newMsgFileName(".jpg"));
		boolean success = BitmapUtils.saveCompressedPhoto(imagePath, saved);
		if (success) {
			return saved.getAbsolutePath();
		} else {
			return imagePath;
		}
	}

	private void initViews() {
		// This exits before any view is looked up or given a listener, so the view fields stay
		// null when the path is empty.
		if (TextUtils.isEmpty(imagePath)) {
			Toast.makeText(this, R.string.image_sel_image_fail, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		Logger.d("preview " + imagePath);

		imageView = (ImageView) findViewById(R.id.image);
		useButton = (Button) findViewById(R.id.btn_use);
		originalCheckBox = (CheckBox) findViewById(R.id.preview_cb);
		originalCheckBox.setOnClickListener(this);
		backLayout = (RelativeLayout) findViewById(R.id.prev_back);
		backLayout.setOnClickListener(this);
		originalLayout = (RelativeLayout) findViewById(R.id.preview_relayout_original);
		originalLayout.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.compress_progressbar);
		useButton.setOnClickListener(this);
		ImageLoader.getInstance().displayImage("file://" + imagePath, imageView, ImageOptions.defaultOptions);

	}

	private void showPreview(String path) {

		if (previewBitmap != null) {

			imageView.setImageBitmap(previewBitmap);
		} else {
			Toast.makeText(this, R.string.image_decode_fail, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void deleteTempFile() {
		// Only camera captures are removed, because a gallery path points at a file the user
		// already had.
		if (from == FROM_CAMERA) {
			FileUtils.deleteFileIfExists(new File(imagePath));
		}
	}

}
