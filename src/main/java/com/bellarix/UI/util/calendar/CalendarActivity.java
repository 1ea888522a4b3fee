/*
 * Shows a month calendar that opens on today's month, with a title of the form year年month月.
 * Previous and next buttons for month and year move the calendar and rewrite the title from the
 * year-month string each move returns. With single selection set, tapping a day returns it as a
 * "date" extra in yyyy-MM-dd form with RESULT_OK and closes the activity.
 */
package com.bellarix.UI.util.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellarix.UI.R;
import com.seldevan.base.ui.widget.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期
 *
 */
public class CalendarActivity extends Activity implements View.OnClickListener {
	private CalendarView calendarView;
	private TextView titleView;
	private SimpleDateFormat dateFormat;
	private String selectedDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.calendar_activity);

		initViews();
	}

	private void initViews() {
		// The same pattern formats the title source date and the returned result, so both use
		// yyyy-MM-dd.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		calendarView = (CalendarView) findViewById(R.id.calendar);
		// 是否可连续选择
		calendarView.setSelectMore(false);
		// Formatting the current time and parsing it back yields today with the time of day
		// dropped, and the calendar is seeded with that date.
		try {
			Date date = null;
			long times = System.currentTimeMillis();
			selectedDate = dateFormat.format(new Date(times));
			date = dateFormat.parse(selectedDate);
			calendarView.setCalendarData(date);
			// Keeps today's date with the dashes removed, so yyyy-MM-dd becomes yyyyMMdd.
			selectedDate = selectedDate.replace("-", "");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		titleView = (TextView) findViewById(R.id.calendarCenter);

		// The year-month string is split on "-", so it must hold at least two parts. For example,
		// year and month parts become year年month月.
		String tempDate[] = calendarView.getYearAndmonth().split("-");
		String currDate = tempDate[0] + "年" + tempDate[1] + "月";
		titleView.setText(currDate);

		// 上个月
		findViewById(R.id.layout_CalendarMonthLeft).setOnClickListener(this);
		// 上一年
		findViewById(R.id.layout_CalendarYearLeft).setOnClickListener(this);
		// 下一年
		findViewById(R.id.layout_CalendarYearRight).setOnClickListener(this);
		// 下一个月
		findViewById(R.id.layout_CalendarMonthRight).setOnClickListener(this);

		calendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {

			@Override
			public void onItemClick(Date startDate, Date endDate, Date date) {
				// Because setSelectMore(false) was called earlier, this branch runs on every tap
				// and ends the activity with the chosen day.
				if (!calendarView.isSelectMore()) {
					String selDate = dateFormat.format(date);
					Intent intent = new Intent();
					intent.putExtra("date", selDate);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Each branch moves the calendar first and then builds the title from the year-month
		// string the move returns, so the title always matches the month shown.
		if (id == R.id.layout_CalendarMonthLeft) {
			String tempDate[] = calendarView.showPreviousMonth().split("-");
			String currDate = tempDate[0] + "年" + tempDate[1] + "月";
			titleView.setText(currDate);
		} else if (id == R.id.layout_CalendarMonthRight) {
			String tempDate[] = calendarView.showNextMonth().split("-");
			String currDate = tempDate[0] + "年" + tempDate[1] + "月";
			titleView.setText(currDate);
		} else if (id == R.id.layout_CalendarYearLeft) {
			String tempDate[] = calendarView.showPreviousYear().split("-");
			String currDate = tempDate[0] + "年" + tempDate[1] + "月";
			titleView.setText(currDate);
		} else if (id == R.id.layout_CalendarYearRight) {
			String tempDate[] = calendarView.showNextYear().split("-");
			String currDate = tempDate[0] + "年" + tempDate[1] + "月";
			titleView.setText(currDate);
		}

	}
}
