/*
 * Opens the month calendar of daily reports for the selected baby and steps back one month per tap
 * to the target month. It checks that a day with a report is drawn bold while one without is not.
 * It then taps the bold day and checks the report screen's fields. Report presence is read only
 * from the cell's typeface, so the test depends on the calendar marking days that way.
 */
package com.bellarix.UI.ui.mine;

import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellarix.UI.R;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A parent opens the baby's daily reports, goes back to June 2024 and opens the report of the 3rd. */
public class DailyReportActivityTest extends AppTestCase {

	/** The calendar's cell showing this day of the month. */
	private static TextView day(ViewGroup calendar, String number) {
		// Scans rows, then cells, and returns the first cell whose text equals the day number. If
		// no cell matches, the test fails.
		for (int r = 0; r < calendar.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) calendar.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				TextView cell = (TextView) row.getChildAt(c);
				if (number.contentEquals(cell.getText())) {
					return cell;
				}
			}
		}
		throw new AssertionError("no day " + number);
	}

	private static boolean marked(TextView cell) {
		Typeface face = cell.getTypeface();
		// A cell counts as marked when its typeface has the bold bit; a null typeface is the
		// default and not bold.
		return face != null && (face.getStyle() & Typeface.BOLD) != 0;
	}

	@Test
	public void dayWithAReportIsMarkedAndOpensIt() {
		assertNull(login("13800000001", "123456"));
		UserService.selectBaobao(2001);
		FragmentActivity feeds = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DailyReportActivity.start(feeds, UserService.getActiveBaobao());
		DailyReportActivity month = Robolectric.buildActivity(DailyReportActivity.class,
				shadowOf(feeds).getNextStartedActivity()).setup().get();
		// Each left tap moves one month back. The loop has no limit, so it relies on the target
		// month being at or before the month shown first.
		while (!"2024年06月".equals(text(month, R.id.calendarCenter))) {
			month.findViewById(R.id.calendarLeft).performClick();
		}
		final ViewGroup calendar = (ViewGroup) month.findViewById(R.id.calendar);
		// Report days are marked after an asynchronous load, so the wait is on the marking itself.
		waitUntil(() -> marked(day(calendar, "3")));
		assertFalse(marked(day(calendar, "5")));

		day(calendar, "3").performClick();
		// The report screen is a different class with the same simple name, in the feeds package.
		com.bellarix.UI.ui.feeds.DailyReportActivity report = Robolectric.buildActivity(
				com.bellarix.UI.ui.feeds.DailyReportActivity.class, shadowOf(month).getNextStartedActivity()).setup().get();
		// The date shows as year, month and day digits run together.
		assertEquals("20240603", text(report, R.id.tv_calendar));
		assertEquals("牛奶面包", text(report, R.id.tv_breakfast));
		assertEquals("2小时", text(report, R.id.tv_siesta));
		assertEquals("认识颜色", text(report, R.id.tv_study));
	}
}
