/*
 * Static queries on the app package, device id, active network and storage, all made through the
 * application context. Package and network lookups fall back to "", 0 or false when the
 * information is missing, and getNetworkType checks wifi before mobile.
 */
package com.seldevan.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;

import com.seldevan.base.XltbgApplication;

/**
 * 设备与应用信息
 */
public class DeviceInfo {
	private static PackageInfo packageInfo() {
		Context c = XltbgApplication.getContext();
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getAppVersion() {
		PackageInfo info = packageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getAppBuildCode() {
		PackageInfo info = packageInfo();
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 渠道
	 */
	public static String getAppSource() {
		return "android";
	}

	public static String getDeviceId() {
		return Settings.Secure.getString(XltbgApplication.getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	private static NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) XltbgApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isWifiConnected() {
		NetworkInfo n = activeNetwork();
		// An active network of another type, e.g. ethernet, is neither wifi nor mobile, so
		// getNetworkType reports "none".
		return n != null && n.isConnected() && n.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileConnected() {
		NetworkInfo n = activeNetwork();
		return n != null && n.isConnected() && n.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static String getNetworkType() {
		return isWifiConnected() ? "wifi" : isMobileConnected() ? "mobile" : "none";
	}

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 11 位、1 开头的手机号
	 */
	public static boolean isPhoneNumber(String s) {
		// matches needs the whole string, so "13800000000" passes while a "+86" prefix or spaces
		// fail.
		return s != null && s.matches("1\\d{10}");
	}
}
