/*
 * Month calendar built once as 6 rows of 7 TextViews, filled in by render. month always points at
 * day 1 of the shown month. render uses that day's weekday to place day 1 and tags each filled
 * cell with its Date, which the click handler hands to the listener. Marks for days with content
 * come from setClickable but only show after the next render, and moving to another month clears
 * them.
 */
package com.seldevan.base.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 月历：6 行 7 列的日期格。setClickable 标出有内容的日子（arr[i] 为第 i+1 天），点击一天回调 OnItemClickListener
 */
public class CalendarView extends LinearLayout {
	public interface OnItemClickListener {
		/**
		 * @param downDate 按下的日期
		 * @param today    今天
		 * @param date     点击的日期
		 */
		void onItemClick(Date downDate, Date today, Date date);
	}

	/**
	 * Kept at day 1 so render can read the first weekday and month moves never clip at month end.
	 */
	private final Calendar month = Calendar.getInstance();
	private Date today = new Date();
	/**
	 * Index 0 is day 1. A non-zero entry marks that day.
	 */
	private int[] marks = new int[0];
	private boolean selectMore;
	private OnItemClickListener listener;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		for (int r = 0; r < 6; r++) {
			LinearLayout row = new LinearLayout(context);
			for (int c = 0; c < 7; c++) {
				TextView cell = new TextView(context);
				cell.setGravity(Gravity.CENTER);
				cell.setPadding(0, 12, 0, 12);
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null && v.getTag() != null) {
							// The tapped date is passed as both downDate and date. Blank cells
							// have a null tag and are ignored.
							listener.onItemClick((Date) v.getTag(), today, (Date) v.getTag());
						}
					}
				});
				// Width 0 with weight 1 splits each row into 7 equal columns.
				row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(row);
		}
		month.set(Calendar.DAY_OF_MONTH, 1);
		render();
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	public boolean isSelectMore() {
		return selectMore;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 显示该日期所在的月份，并以它为今天
	 */
	public void setCalendarData(Date date) {
		// today takes the given Date as is, including its time of day.
		today = date;
		month.setTime(date);
		month.set(Calendar.DAY_OF_MONTH, 1);
		render();
	}

	/**
	 * 当前显示的月份 yyyy-MM
	 */
	public String getYearAndmonth() {
		// The month is zero-padded, so the result is always seven characters long.
		return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(month.getTime());
	}

	public String showPreviousMonth() {
		return move(Calendar.MONTH, -1);
	}

	public String showNextMonth() {
		return move(Calendar.MONTH, 1);
	}

	public String showPreviousYear() {
		return move(Calendar.YEAR, -1);
	}

	public String showNextYear() {
		return move(Calendar.YEAR, 1);
	}

	private String move(int field, int amount) {
		// Starting from day 1 means adding a month never clips. Starting from the 31st, adding a
		// month could skip a short month.
		month.add(field, amount);
		// Old marks belong to the previous month. The caller must call setClickable and then
		// setInvalidate for the new one.
		marks = new int[0];
		render();
		return getYearAndmonth();
	}

	public void setClickable(int[] marks) {
		// Does not redraw; setInvalidate must follow. null is stored as an empty array.
		this.marks = marks == null ? new int[0] : marks;
	}

	public void setInvalidate() {
		render();
	}

	private void render() {
		Calendar day = (Calendar) month.clone();
		// Calendar.SUNDAY is 1, so column 0 is Sunday. A month starting on Wednesday gives first =
		// 3.
		int first = day.get(Calendar.DAY_OF_WEEK) - 1;
		int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < 42; i++) {
			TextView cell = (TextView) ((LinearLayout) getChildAt(i / 7)).getChildAt(i % 7);
			// Continuing the example with 30 days and first = 3, cells 3 to 32 show days 1 to 30
			// and the rest stay blank.
			int d = i - first + 1;
			if (d < 1 || d > days) {
				cell.setText("");
				cell.setTag(null);
				continue;
			}
			day.set(Calendar.DAY_OF_MONTH, d);
			// Days beyond the end of marks are treated as unmarked.
			boolean marked = d <= marks.length && marks[d - 1] != 0;
			cell.setText(String.valueOf(d));
			// getTime makes a new Date each time, so every cell holds its own tag even though day
			// is reused.
			cell.setTag(day.getTime());
			cell.setTypeface(null, marked ? Typeface.BOLD : Typeface.NORMAL);
			cell.setTextColor(marked ? Color.rgb(0xff, 0x98, 0x00) : Color.GRAY);
		}
	}
}
