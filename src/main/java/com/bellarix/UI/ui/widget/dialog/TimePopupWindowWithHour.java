/*
 * Builds a full-width popup with cancel and confirm buttons above four NumberPickers for year
 * (1970 to 2100), month, day and hour, and starts it at the current time. When the user changes
 * the year or month, updateDayRange runs so the day picker's maximum matches that month. setDate
 * loads a date into the pickers. Confirm reads them back through getDate, passes the result to the
 * listener if one is set, then dismisses. Minutes and seconds always come back as zero.
 */
package com.bellarix.UI.ui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * 选择日期和小时（年、月、日、时）的弹出框，点“确定”后交给 OnTimeSelectListener
 */
public class TimePopupWindowWithHour extends PopupWindow {

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final NumberPicker yearPicker;
	private final NumberPicker monthPicker;
	private final NumberPicker dayPicker;
	private final NumberPicker hourPicker;
	private OnTimeSelectListener timeSelectListener;

	public TimePopupWindowWithHour(Context context) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.RIGHT);
		Button cancelButton = new Button(context);
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button okButton = new Button(context);
		okButton.setText("确定");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener, confirm only closes the popup.
				if (timeSelectListener != null) {
					timeSelectListener.onTimeSelect(getDate());
				}
				dismiss();
			}
		});
		buttons.addView(cancelButton);
		buttons.addView(okButton);
		root.addView(buttons);

		LinearLayout pickers = new LinearLayout(context);
		pickers.setGravity(Gravity.CENTER);
		yearPicker = addPicker(context, pickers, 1970, 2100, "年");
		monthPicker = addPicker(context, pickers, 1, 12, "月");
		dayPicker = addPicker(context, pickers, 1, 31, "日");
		hourPicker = addPicker(context, pickers, 0, 23, "时");
		// Shared by year and month because either can change the month length; for example, moving
		// from 2023 to 2024 with February selected raises the day maximum from 28 to 29.
		NumberPicker.OnValueChangeListener monthChanged = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDayRange();
			}
		};
		yearPicker.setOnValueChangedListener(monthChanged);
		monthPicker.setOnValueChangedListener(monthChanged);
		root.addView(pickers);

		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setDate(new Date());
	}

	private static NumberPicker addPicker(Context context, LinearLayout parent, int min, int max, String unit) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		// Blocking descendant focus keeps the picker's inner text field from taking focus, so
		// values are scrolled rather than typed.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		parent.addView(picker);
		TextView unitView = new TextView(context);
		unitView.setText(unit);
		parent.addView(unitView);
		return picker;
	}

	private void updateDayRange() {
		// clear() drops the current time fields, so only the year, the month and the 1st are set,
		// and getActualMaximum gives that month's length, such as 29 for February 2024.
		// NumberPicker clamps a larger current day down to the new maximum.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
		dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.timeSelectListener = listener;
	}

	/**
	 * 显示的时间（分、秒舍去）
	 */
	public void setDate(Date date) {
		// A null date falls back to now, because Calendar.getInstance() starts at the current
		// time.
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		// NumberPicker clamps values outside its range, so a year before 1970 shows as 1970.
		yearPicker.setValue(c.get(Calendar.YEAR));
		monthPicker.setValue(c.get(Calendar.MONTH) + 1);
		// The day range must be updated before the day is set. NumberPicker fires no change
		// listener for setValue, and with a stale maximum of 28 a 31st would be clamped to 28.
		updateDayRange();
		dayPicker.setValue(c.get(Calendar.DAY_OF_MONTH));
		hourPicker.setValue(c.get(Calendar.HOUR_OF_DAY));
	}

	private Date getDate() {
		// clear() also zeroes milliseconds, so the result lands exactly on the hour.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue(), hourPicker.getValue(), 0, 0);
		return c.getTime();
	}
}
