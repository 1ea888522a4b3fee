/*
 * Takes one photo with the legacy Camera API on a full-screen SurfaceView and returns its file
 * path to the caller. The camera is opened either in surfaceChanged, once the surface has a size,
 * or in onResume when the surface is already valid. In both cases setupPreview sets the
 * parameters, then starts preview and autofocus. The JPEG from takePicture is rotated 90 degrees
 * and written to a fixed cache file. That path is returned under the "filepath" extra with
 * RESULT_OK. The camera and wake-lock fields are nulled after each release, so the pause, destroy
 * and back-key paths can all call the release code without double-releasing.
 */
package com.bellarix.UI.ui.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.util.BitmapUtils;
import com.seldevan.base.util.CacheDirHelper;
import com.seldevan.base.util.CameraParamHelper;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.bellarix.UI.R;

import java.io.File;
import java.util.List;

public class CameraTakePhotoActivity extends BaseFragmentActivity implements
		SurfaceHolder.Callback, View.OnClickListener {
	private static final String TAG = "CameraTaskPhotoActivity";
	
	private Camera camera;

	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	private Camera.PictureCallback pictureCallback;
	private Camera.AutoFocusCallback autoFocusCallback;
	
	private File photoFile;
	
	private PowerManager.WakeLock wakeLock;

	@SuppressLint("Wakelock")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		
		setContentView(R.layout.activity_camera_take_photo);
		
		// keep the screen on while taking a photo
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
		// This lock keeps the screen bright while the preview is up; onPause releases it.
		wakeLock.acquire();
		
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The lock from onCreate is still held on the first resume; a fresh one is only taken
		// after onPause has released and nulled it.
		if (wakeLock == null) {
			wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
			wakeLock.acquire();
		}
		// After a pause the camera is null, so it is reopened here only if the surface survived;
		// otherwise surfaceChanged reopens it when the surface comes back.
		if (camera != null) {
			camera.startPreview();
		} else if (surfaceHolder != null && surfaceHolder.getSurface() != null
				&& surfaceHolder.getSurface().isValid() && openCamera()) {
			setupPreview(surfaceView.getWidth(), surfaceView.getHeight());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}

		releaseCamera();
	}

	private void initViews() {
		Button button = (Button) findViewById(R.id.cameraOK);
        Button cBtn = (Button) findViewById(R.id.camearaCancel);
        button.setOnClickListener(this);
        cBtn.setOnClickListener(this);
        
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Push-buffer surfaces were required for camera preview on old Android versions and are
        // ignored on newer ones.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        // A fixed file name means each capture overwrites the previous one.
        photoFile = new File(CacheDirHelper.getPhotoDir(this), "camera.jpg");
        
        pictureCallback = new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				if (data != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					// setDisplayOrientation only rotates the preview, not the captured JPEG, so
					// the bitmap is turned 90 degrees here to match the portrait preview.
					bitmap = BitmapUtils.rotateByOrientation(ExifInterface.ORIENTATION_ROTATE_90, bitmap);
					BitmapUtils.saveJpeg(bitmap, photoFile, 100);
				}
				Intent intent = new Intent();
				intent.putExtra("filepath", photoFile.getAbsolutePath());
				setResult(Activity.RESULT_OK, intent);
				CameraTakePhotoActivity.this.finish();
			}
		};
		
		autoFocusCallback = new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				// A one-shot preview callback is cleared only when focusing succeeds; a failed
				// focus leaves the camera state unchanged.
				if(success){
					CameraTakePhotoActivity.this.camera.setOneShotPreviewCallback(null);
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cameraOK) {
			//拍照
			if (camera != null) {
				// Only the JPEG callback is supplied; the shutter and raw callbacks are skipped.
				camera.takePicture(null, null, pictureCallback);
			} else {
				ToastHelper.makeText(this, "数据有问题，请重新尝试").show();
				releaseAndFinish();
			}
		} else if (id == R.id.camearaCancel) {
			// 再次拍照，重新预览
			if (camera != null) {
				// Preview stops after a picture is taken, so this restarts it for another attempt.
				camera.startPreview();
			} else {
				releaseAndFinish();
			}
		}
	}
	
	/*********************************Surface*****************************************************/

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The camera is not opened yet because the preview size is unknown until surfaceChanged.
		this.surfaceHolder = holder;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// onResume may already have opened the camera, so it is opened here only if still null.
		if(camera ==null && !openCamera()){
			showErrorDialog("相机加载失败，是否安装了安全过滤软件，如腾讯、360安全卫士等。请先到相应安全软件里开启录相、录音、摄像头等权限。");
			return;
		}
		
		setupPreview(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	private boolean openCamera() {
		boolean flag = true;
		try{
			// Camera.open() returns null on devices with no back-facing camera; the next
			// dereference then throws, and the catch reports failure.
			camera = Camera.open();
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			// Rotates the preview 90 degrees for a portrait screen.
			camera.setDisplayOrientation(90);
			flag = true;
		}catch (Exception e){
			Log.e("video","init Camera fail " + e.getMessage());
			flag = false;
		}
		
		return flag;
	}

	@SuppressLint("NewApi")
	private void setupPreview(int width, int height) {
		// Parameters must not be changed while a preview is running, so it is stopped first.
		camera.stopPreview();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int prefRatio = dm.heightPixels / dm.widthPixels;
		
		// 自适应最适合的尺寸
		Camera.Parameters p = camera.getParameters();
		if(p != null){
			CameraParamHelper helper = CameraParamHelper.getInstance();
			
			p.setPictureFormat(ImageFormat.JPEG);
			helper.applyBaseSettings(p);
			helper.applyFocusSettings(p);
			
	        List<Camera.Size> sizes = p.getSupportedPictureSizes();
	        Camera.Size size = helper.findBestPictureSize(sizes,prefRatio, 800);
			Log.d("",""+size.width+" "+size.height);
	        p.setPictureSize(size.width, size.height);
	        camera.setDisplayOrientation(90);
	        
	        helper.applyFinalSettings(p);
	        // All settings are applied in one call after the helper has adjusted them.
	        camera.setParameters(p);
		}
		
		// start preview camera
		try {
			// The display must be attached before startPreview, and autoFocus only works once
			// preview is running, so this order is required.
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			camera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			Log.e("video", "start preview fail "+e.getMessage());
			showErrorDialog("相机加载失败");
		}
	}
	
	/**
	 * Release errors are swallowed; nulling the field makes later calls do nothing.
	 */
	protected void releaseCamera() {
		try {
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseAndFinish();
	}
	
	private void releaseAndFinish(){
		releaseCamera();
		
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		
		// 结束页面
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press releases the camera and wake lock before the default back handling
		// runs; repeats from a held key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			releaseAndFinish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void showErrorDialog(String msg){
		final CommonAlertDialog dialog = new CommonAlertDialog(CameraTakePhotoActivity.this);
        dialog.setMessage(msg);
        dialog.setNegativeButton("确定",		    		
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	dialog.dismiss();
                	// Closing the dialog also ends the activity, since no usable camera is
                	// available.
                	CameraTakePhotoActivity.this.finish();
                }
        });
        dialog.show();
	}
}
