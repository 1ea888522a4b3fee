/*
 * Logs a parent in, opens the hub's more tab and reads its profile view: the name, the post and
 * photo counters, the remaining coin label and the level. tap() clears queued intents and returns
 * the one started by clicking a row, so each row's target activity and extras can be checked in
 * turn. The level and edit rows are followed into their activities. A nickname saved on the revise
 * screen must then show back on the tab.
 */
package com.dalberia.parent.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellarix.UI.R;
import com.bellarix.UI.ui.gift.LedouAddActivity;
import com.bellarix.UI.ui.mine.FeedBackActivity;
import com.bellarix.UI.ui.mine.SetActivity;
import com.bellarix.UI.ui.mine.ShowPersonalInfoActivity;
import com.dalberia.parent.ui.attention.AttentionListActivity;
import com.dalberia.parent.ui.user.GrowthInfoActivity;
import com.dalberia.parent.ui.user.RevisePersonInfoActivity;
import com.seldevan.base.AppTestCase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The more tab: the parent's profile and counters (40), the level, and where each row leads. */
public class MineFragmentTest extends AppTestCase {
	/**
	 * Assigned in the test and torn down after it.
	 */
	private ActivityController<MainActivity> screen;

	@After
	public void close() {
		screen.pause().stop().destroy();
	}


	private static String shown(View more, int id) {
		return ((TextView) more.findViewById(id)).getText().toString();
	}

	private static Intent tap(MainActivity main, View more, int id) {
		// Clearing first ties the returned intent to this click alone.
		shadowOf(main).clearNextStartedActivities();
		more.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void profileCountersAndLinks() {
		assertNull(login("13800000001", "123456"));
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		main.findViewById(R.id.main_bottom_more).performClick();
		View more = main.getSupportFragmentManager().findFragmentById(R.id.fragment_mine).getView();
		// Waits for the profile to load; the counters below are read only once the name shows.
		waitUntil(() -> "王建国".equals(shown(more, R.id.tv_name)));
		assertEquals("1", shown(more, R.id.tv_release_dynamic));
		assertEquals("1", shown(more, R.id.tv_upload_photo));
		assertEquals("剩余100个", shown(more, R.id.tv_beanfun));
		assertEquals("LV1", shown(more, R.id.TextView_my_level));

		assertEquals(ShowPersonalInfoActivity.class.getName(), tap(main, more, R.id.tv_name).getComponent().getClassName());
		Intent coins = tap(main, more, R.id.layout_beanfun);
		assertEquals(LedouAddActivity.class.getName(), coins.getComponent().getClassName());
		// The coin screen must get a role extra of 1; the fallback of 0 makes the assert fail if
		// it is missing.
		assertEquals(1, coins.getIntExtra("role", 0));
		Intent addBaby = tap(main, more, R.id.layout_add_baby);
		assertEquals(AttentionListActivity.class.getName(), addBaby.getComponent().getClassName());
		// The add-baby row must pass 2 under KEY_START_FROM.
		assertEquals(2, addBaby.getIntExtra(AttentionListActivity.KEY_START_FROM, 0));
		assertEquals(SetActivity.class.getName(), tap(main, more, R.id.layout_set).getComponent().getClassName());
		assertEquals(FeedBackActivity.class.getName(), tap(main, more, R.id.layout_feedback).getComponent().getClassName());
		Intent level = tap(main, more, R.id.layout_my_level);
		// The level intent is built into the growth screen, which must show the same level as the
		// tab.
		GrowthInfoActivity page = Robolectric.buildActivity(GrowthInfoActivity.class, level).setup().get();
		waitUntil(() -> "LV1".equals(text(page, R.id.growth_level)));

		// edit: the name saved on the revise screen shows on the tab
		Intent edit = tap(main, more, R.id.actionbar_right_image);
		RevisePersonInfoActivity revise = Robolectric.buildActivity(RevisePersonInfoActivity.class, edit).setup().get();
		((EditText) revise.findViewById(R.id.revise_person_et_nickname)).setText("王大明");
		revise.findViewById(R.id.revise_person_bt_ok).performClick();
		// The tab must pick up the saved name without being reopened, so the test polls its label.
		waitUntil(() -> "王大明".equals(shown(more, R.id.tv_name)));
	}
}
