/*
 * Shows a dialog fragment under a tag. Any fragment already holding that tag is removed in the
 * same transaction, and pending transactions are then run, so the dialog is added at once.
 */
package com.seldevan.base.util;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * 显示对话框（同一 tag 只显示一个）
 */
public class DialogHelper {
	public static void showDialog(FragmentActivity activity, DialogFragment dialog, String tag) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		if (activity.getSupportFragmentManager().findFragmentByTag(tag) != null) {
			ft.remove(activity.getSupportFragmentManager().findFragmentByTag(tag));
		}
		dialog.show(ft, tag);
		activity.getSupportFragmentManager().executePendingTransactions();
	}
}
