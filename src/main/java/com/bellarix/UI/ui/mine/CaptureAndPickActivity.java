/*
 * Launches the system content picker for images. When a picture comes back, it copies the bytes
 * into CacheDirHelper.getCaptureFile() and returns that path. It finishes as soon as the picker
 * returns, whatever the outcome.
 */
package com.bellarix.UI.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seldevan.base.util.CacheDirHelper;
import com.seldevan.base.util.FileCopier;
import com.seldevan.base.util.ToastHelper;

import java.io.File;
import java.io.IOException;

/**
 * 选取一张图片，存到 CacheDirHelper.getCaptureFile()，返回其路径（extra "filepath"）
 */
public class CaptureAndPickActivity extends Activity {
	private static final int REQUEST_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipping this on recreation keeps a second picker from opening while the first result is
		// still pending.
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, REQUEST_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			File file = CacheDirHelper.getCaptureFile();
			// On IOException only a toast is shown and no result is set, so the caller gets
			// RESULT_CANCELED. A cancelled pick ends the same way.
			try {
				FileCopier.copy(getContentResolver().openInputStream(data.getData()), file);
				setResult(RESULT_OK, new Intent().putExtra("filepath", file.getAbsolutePath()));
			} catch (IOException e) {
				ToastHelper.makeText(this, "读取图片失败").show();
			}
		}
		finish();
	}
}
