/*
 * Checks the server for a newer app version, asks the user whether to update, downloads the
 * package on a background thread and, after a signature check, hands it to the system installer.
 * The request callback fills updateInfo, which the download thread and installApk later read for
 * the URL and file name. The download thread writes progress and posts messages to handler, which
 * updates the bar or starts installation. The cancel button sets cancelled, which the download
 * loop checks after each written chunk.
 */
package com.bellarix.UI.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.util.DeviceInfo;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.bean.mine.ReqAppVersion;
import com.bellarix.UI.server.bean.mine.RspAppVersion;
import com.bellarix.UI.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * APP更新流程
 * 
 */
public class UpdateManager {
	/**
	 * Message codes posted from DownloadThread to handler; neither carries data, so the handler
	 * reads the shared progress field instead.
	 */
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_DOWNLOAD_DONE = 2;

	/**
	 * Set on the cancel button's click and read by the download loop, which stops after finishing
	 * the chunk it is writing.
	 */
	private boolean cancelled = false;
	private Context context;
	private Dialog progressDialog;
	private ProgressBar progressBar;
	private int progress;
	private String downloadPath;
	/**
	 * Holds the keys version, name and url; null until a successful version response arrives.
	 */
	HashMap<String, String> updateInfo;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void checkUpdate() {
		requestVersion();
	}

	/**
	 * The returned true is ignored by checkUpdate, and the progress indicator is shown only when
	 * the context is a BaseFragmentActivity.
	 */
	private boolean requestVersion() {
		if (context instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) context)
					.showProgress(R.string.alter_posting_hint);
		}
		// Captured before the request so the callback compares against the installed version.
		final String currentVersion = DeviceInfo.getAppVersion();

		ReqAppVersion req = new ReqAppVersion();
		MineApi.getAppVersion(req, new ResponseListener() {

			@Override
			public void onResponse(Object response, XltError error) {
				handleResponse((RspAppVersion) response, error);
			}

			public void handleResponse(RspAppVersion response, XltError error) {
				if (error == null && response != null) {
					updateInfo = new HashMap<String, String>();
					updateInfo.put("version", response.ver);
					updateInfo.put("name", "babybbg");
					updateInfo.put("url", response.filepath);

					if (updateInfo != null) {
						// 版本判断,判断是否为最新版本
						if (compareVersions(updateInfo.get("version"), currentVersion) > 0) {
							showUpdateDialog();
						} else {
							ToastHelper.makeToast(UpdateManager.this.context,
									"已经是最新版本").show();
						}
					} else {
						ToastHelper.makeToast(UpdateManager.this.context, "已经是最新版本")
								.show();
					}
				} else {
					ToastHelper.makeToast(UpdateManager.this.context,
							error.getMessage()).show();
				}
				// Runs after every branch, so the progress indicator is cleared whether the check
				// succeeded or failed.
				if (context instanceof BaseFragmentActivity) {
					((BaseFragmentActivity) context).dismissProgress();
				}
			}
		});
		return true;
	}

	/**
	 * Compares dot-separated parts numerically, padding the shorter version with zeros, so "1.2"
	 * equals "1.2.0"; for "1.10" against "1.9.5", the second parts give 10 > 9 and the result is
	 * 1.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int va = i < pa.length ? parseVersionPart(pa[i]) : 0;
			int vb = i < pb.length ? parseVersionPart(pb[i]) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * Reads only leading digits and stops at the first non-digit, so "3beta" yields 3 and "rc1"
	 * yields 0.
	 */
	private static int parseVersionPart(String part) {
		int value = 0;
		String s = part.trim();
		for (int i = 0; i < s.length() && Character.isDigit(s.charAt(i)); i++) {
			value = value * 10 + (s.charAt(i) - '0');
		}
		return value;
	}

	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("检测到新版本，立即更新吗?");

		builder.setPositiveButton("更新", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("稍后更新", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("正在更新");

		LayoutInflater inflater = LayoutInflater.from(context);
		View updateProgress = inflater.inflate(
				R.layout.softupdate_progress, null);
		progressBar = (ProgressBar) updateProgress
				.findViewById(R.id.update_progress);

		builder.setView(updateProgress);
		builder.setNegativeButton("取消更新", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelled = true;
			}
		});

		progressDialog = builder.create();
		progressDialog.show();

		// Called after the dialog is shown, so progressBar is assigned before the first progress
		// message can arrive.
		startDownload();
	}

	private void startDownload() {
		new DownloadThread().start();
	}

	private class DownloadThread extends Thread {
		@Override
		public void run() {
			try {
				// When external storage is not mounted, nothing is downloaded and the dialog is
				// simply dismissed.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String rootPath = Environment.getExternalStorageDirectory()
							+ "/";
					downloadPath = rootPath + "download";

					String downloadUrl = updateInfo.get("url");
					URL url = new URL(downloadUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					int totalSize = conn.getContentLength();
					InputStream is = conn.getInputStream();

					File folder = new File(downloadPath);
					if (!folder.exists()) {
						folder.mkdir();
					}

					File file = new File(downloadPath, updateInfo.get("name"));
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int tempSize = 0;
					while (true) {
						int numRead = is.read(buf);
						tempSize += numRead;
						// Percentage of bytes received so far, e.g. 512 of 2048 bytes gives 25.
						progress = (int) (((float) tempSize / totalSize) * 100);
						handler.sendEmptyMessage(MSG_PROGRESS);
						if (numRead > 0) {
							fos.write(buf, 0, numRead);
						} else {
							// Completion is posted only when read reports end of stream; a
							// cancelled download breaks out without it, so installApk never runs
							// for a partial file.
							handler.sendEmptyMessage(MSG_DOWNLOAD_DONE);
							break;
						}
						if (cancelled) {
							break;
						}
					}
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached after completion, cancellation or a caught exception, so the dialog closes
			// in every case.
			progressDialog.dismiss();
		}
	};

	/**
	 * 下载完成后，提示安装
	 */
	private void installApk() {
		// Uses the same directory and name the download thread wrote to.
		File apkFile = new File(downloadPath, updateInfo.get("name"));
		if (!apkFile.exists()) {
			return;
		}
		// A package whose signatures differ from the running app is deleted and nothing is
		// installed.
		if (!hasSameSignatures(apkFile)) {
			apkFile.delete();
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file URI with the package-archive MIME type lets the system installer open the
		// downloaded file.
		intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 判断安装包的签名与当前应用的签名是否一致
	 */
	private boolean hasSameSignatures(File apkFile) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Treated as a mismatch when the archive cannot be parsed or either side reports no
			// signatures.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null
					|| installed.signatures.length == 0) {
				return false;
			}
			// Set comparison ignores order and duplicates but requires the exact same signatures
			// on both sides.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Built with the default constructor, so it binds to the looper of the thread that creates
	 * UpdateManager and runs installApk there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				progressBar.setProgress(progress);
				break;
			case MSG_DOWNLOAD_DONE:
				installApk();
				break;
			}
		}
	};

}
