package com.bellarix.UI.util.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 月历：一行星期，六行日期。点一天即选中；可连续选择时，先后点的两天为起止日期
 */
public class CalendarView extends View {

	public interface OnItemSelectedListener {
		void onItemSelected(Date startDate, Date endDate, Date date);
	}

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int ROWS = 7;

	private final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
	private final Calendar month = Calendar.getInstance();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private boolean selectMore = false;
	private Date selectedDate;
	private Date startDate;
	private Date endDate;
	private OnItemSelectedListener listener;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		textPaint.setTextSize(14 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		selectPaint.setColor(0xFFFF9900);
		setCalendarData(new Date());
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	public boolean isSelectMore() {
		return selectMore;
	}

	/**
	 * 显示 date 所在的月份并选中 date
	 */
	public void setCalendarData(Date date) {
		selectedDate = truncate(date);
		month.setTime(selectedDate);
		month.set(Calendar.DAY_OF_MONTH, 1);
		invalidate();
	}

	/**
	 * 当前显示的月份，yyyy-MM
	 */
	public String getYearAndmonth() {
		return monthFormat.format(month.getTime());
	}

	public String previousMonth() {
		return moveMonth(Calendar.MONTH, -1);
	}

	public String nextMonth() {
		return moveMonth(Calendar.MONTH, 1);
	}

	public String previousYear() {
		return moveMonth(Calendar.YEAR, -1);
	}

	public String nextYear() {
		return moveMonth(Calendar.YEAR, 1);
	}

	private String moveMonth(int field, int amount) {
		month.add(field, amount);
		invalidate();
		return getYearAndmonth();
	}

	public void setOnItemClickListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	private static Date truncate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * 第 index 格（0..41）的日期：从本月 1 日所在的星期日起
	 */
	private Date dateAt(int index) {
		Calendar c = (Calendar) month.clone();
		c.add(Calendar.DAY_OF_MONTH, index - (c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		return c.getTime();
	}

	private boolean inRange(Date d) {
		if (selectMore && startDate != null && endDate != null) {
			return !d.before(startDate) && !d.after(endDate);
		}
		return d.equals(selectedDate);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : width * ROWS / 7;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / 7f;
		float cellHeight = getHeight() / (float) ROWS;
		float baseline = (cellHeight - textPaint.descent() - textPaint.ascent()) / 2;
		textPaint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cellWidth * i + cellWidth / 2, baseline, textPaint);
		}
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < 42; i++) {
			Date d = dateAt(i);
			c.setTime(d);
			float left = cellWidth * (i % 7);
			float top = cellHeight * (i / 7 + 1);
			if (inRange(d)) {
				canvas.drawCircle(left + cellWidth / 2, top + cellHeight / 2, Math.min(cellWidth, cellHeight) / 2 - 2, selectPaint);
			}
			boolean thisMonth = c.get(Calendar.MONTH) == month.get(Calendar.MONTH);
			textPaint.setColor(thisMonth ? Color.BLACK : Color.LTGRAY);
			canvas.drawText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), left + cellWidth / 2, top + baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int column = (int) (event.getX() * 7 / getWidth());
			int row = (int) (event.getY() * ROWS / getHeight()) - 1;
			if (row >= 0 && row < ROWS - 1 && column >= 0 && column < 7) {
				onDateTapped(dateAt(row * 7 + column));
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void onDateTapped(Date date) {
		selectedDate = date;
		if (selectMore) {
			if (startDate == null || endDate != null || date.before(startDate)) {
				startDate = date;
				endDate = null;
			} else {
				endDate = date;
			}
		} else {
			startDate = date;
			endDate = date;
		}
		invalidate();
		if (listener != null) {
			listener.onItemSelected(startDate, endDate, date);
		}
	}
}
