/*
 * Compares the media store against a stored last-check time to tell whether photos were added
 * since then. It also schedules a daily inexact alarm that reopens MainActivity with the action
 * "scanimage". The timestamp lives in AppPreferences under scan_image_time.
 */
package com.dalberia.parent.server;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.seldevan.base.util.AppPreferences;
import com.dalberia.parent.ui.MainActivity;

/**
 * 查看相册里上次查看之后新增的照片；每天提醒首页再查看一次
 */
public class ScanImageService {
	private static final String KEY_LAST_SCAN = "scan_image_time";

	/**
	 * @param update 是否把现在记为上次查看的时间
	 * @return 上次查看之后相册里是否有新照片（第一次查看时没有）
	 */
	public static boolean hasNewImages(Context context, boolean update) {
		// Seconds, to match the media store's DATE_ADDED column.
		long now = System.currentTimeMillis() / 1000;
		long last = AppPreferences.getInstance().getLongValue(KEY_LAST_SCAN);
		boolean found = false;
		// On the first call nothing is stored, so no query runs; the time is stored below and
		// false is returned. Example: with last = 1000 and a photo whose DATE_ADDED is 1500, the
		// count is 1 and the result is true.
		if (last > 0) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATE_ADDED + ">?",
						new String[] { String.valueOf(last) }, null);
				found = cursor != null && cursor.getCount() > 0;
			} catch (RuntimeException e) {
				found = false; // 没有读取相册的权限
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		// With update false the stored time stays put, so later calls keep reporting the same
		// photos.
		if (update || last <= 0) {
			AppPreferences.getInstance().setLongValue(KEY_LAST_SCAN, now);
		}
		return found;
	}

	/**
	 * 每天让首页重新查看一次（MainActivity 收到 action "scanimage"）
	 */
	public static void scheduleScanAlarm(Context context) {
		Intent intent = new Intent(context, MainActivity.class).setAction("scanimage")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
		// calling again replaces the alarm rather than adding another.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device; the first alarm comes one day from now.
		alarms.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, pending);
	}
}
