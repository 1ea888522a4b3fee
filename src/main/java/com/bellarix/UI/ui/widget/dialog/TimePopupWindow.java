/*
 * Popup with a DatePicker and an OK button. setDate preloads the picker, and OK turns the picked
 * day into a Date, passes it to the optional listener and dismisses the popup.
 */
package com.bellarix.UI.ui.widget.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.Calendar;
import java.util.Date;

/**
 * 选择日期的弹出窗：确定后回调所选日期（当天 0 点）
 */
public class TimePopupWindow extends PopupWindow {
	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final DatePicker datePicker;
	private OnTimeSelectListener listener;

	public TimePopupWindow(Context context) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xffffffff);
		datePicker = new DatePicker(context);
		// Days after the current moment cannot be picked.
		datePicker.setMaxDate(System.currentTimeMillis());
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(v -> {
			Calendar c = Calendar.getInstance();
			// clear() zeroes every field, including hour and milliseconds, so the Date is the
			// start of the picked day in the default time zone.
			c.clear();
			c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
			if (listener != null) {
				listener.onTimeSelect(c.getTime());
			}
			dismiss();
		});
		root.addView(datePicker);
		root.addView(ok);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.listener = listener;
	}

	public void setDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar and DatePicker both count months from 0, so the month passes through unchanged.
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}
}
