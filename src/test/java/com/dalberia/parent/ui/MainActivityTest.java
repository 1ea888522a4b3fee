/*
 * Builds the hub for a logged-in parent with a chosen start intent. It checks tab switching, the
 * start extras, the two-step back exit, and the EventBus events the hub reacts to. Small helpers
 * read which fragment in a container is visible, click a bottom tab, and read a tab's checked
 * state. close() is both the @After method and called mid-test so one test can rebuild the hub
 * with other extras; its null check lets it run when no hub was built.
 */
package com.dalberia.parent.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bellarix.UI.R;
import com.bellarix.UI.event.BackToHomeEvent;
import com.bellarix.UI.event.BadgeUpdatedEvent;
import com.bellarix.UI.event.CustomMessageEvent;
import com.bellarix.UI.event.SkinChangedEvent;
import com.bellarix.UI.event.ActiveBabyChangedEvent;
import com.bellarix.UI.server.bean.mine.CustomMessageData;
import com.bellarix.UI.ui.NoticeFragment;
import com.bellarix.UI.ui.feeds.DiscoverFragment;
import com.bellarix.UI.ui.feeds.FeedsDetailActivity;
import com.dalberia.parent.ui.attention.AttentionListActivity;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.util.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hub: five tabs, each showing its fragment; back twice exits; the events it listens to. */
public class MainActivityTest extends AppTestCase {
	/**
	 * Replaced by each start(); close() tears down whichever hub is current.
	 */
	private ActivityController<MainActivity> screen;

	/** A parent logged in; the start page opens the hub with these extras. */
	private MainActivity start(Intent intent) {
		assertNull(login("13800000002", "abcdef"));
		// The caller's intent carries the extras the start page would pass.
		screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
		waitUntil(() -> true);
		return screen.get();
	}

	@After
	public void close() {
		if (screen != null) {
			screen.pause().stop().destroy();
		}
	}

	private static Fragment shown(MainActivity main, int id) {
		Fragment f = main.getSupportFragmentManager().findFragmentById(id);
		// Returns null both for a missing fragment and for one present but hidden, so one null
		// assert covers either case.
		return f != null && f.isVisible() ? f : null;
	}

	private static void tap(MainActivity main, int tab) {
		main.findViewById(tab).performClick();
		waitUntil(() -> true);
	}

	private static boolean checked(MainActivity main, int tab) {
		return ((RadioButton) main.findViewById(tab)).isChecked();
	}

	@Test
	public void eachTabShowsItsFragment() {
		MainActivity main = start(new Intent());
		assertTrue(checked(main, R.id.main_bottom_bb));
		assertTrue(shown(main, R.id.fragment_bbg) instanceof BbgFragment);

		tap(main, R.id.main_bottom_zone);
		assertTrue(shown(main, R.id.fragment_zone) instanceof ZoneFragment);
		assertNull(shown(main, R.id.fragment_bbg));

		tap(main, R.id.main_bottom_plaza);
		assertTrue(shown(main, R.id.fragment_plaza) instanceof DiscoverFragment);
		// Unlike the home tab, the zone fragment must be removed from the manager, not merely
		// hidden, after switching away.
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.fragment_zone)); // the zone page is removed

		// Seeding a count of 4 lets the test show that opening the notice tab resets it to 0.
		AppPreferences.getInstance().setMsgNumber(4);
		tap(main, R.id.main_bottom_notice);
		assertTrue(shown(main, R.id.fragment_notice) instanceof NoticeFragment);
		assertEquals(0, AppPreferences.getInstance().getMsgNumber());

		tap(main, R.id.main_bottom_more);
		Fragment more = shown(main, R.id.fragment_mine);
		assertTrue(more instanceof MineFragment);
		// The profile name arrives asynchronously, so the test polls for it instead of asserting
		// at once.
		waitUntil(() -> "李丽".equals(((TextView) more.getView().findViewById(R.id.tv_name)).getText().toString()));
		assertNull(shown(main, R.id.fragment_notice));
	}

	@Test
	public void theStartExtraChoosesTheTab() {
		// The plaza extra selects the discover tab instead of the home tab.
		MainActivity main = start(new Intent().putExtra(MainActivity.EXTRA_START_BABY_PLAZA, 1));
		assertTrue(checked(main, R.id.main_bottom_plaza));
		assertTrue(shown(main, R.id.fragment_plaza) instanceof DiscoverFragment);
		shadowOf(main).clearNextStartedActivities();
		tap(main, R.id.main_bottom_bb);
		// The plain start at the end of this test is where the attention list is expected instead.
		assertNull(shadowOf(main).getNextStartedActivity()); // the followed babies open only on a plain start
		// close() is called by hand so the next start() builds a fresh hub; the @After call then
		// closes the last one.
		close();

		// lastFragmentId carries the id of the bottom button to restore, here the more tab.
		main = start(new Intent().putExtra("lastFragmentId", R.id.main_bottom_more));
		assertTrue(checked(main, R.id.main_bottom_more));
		close();

		main = start(new Intent());
		assertEquals(AttentionListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backTwiceExits() {
		MainActivity main = start(new Intent());
		main.onBackPressed();
		// The first back press only shows the exit toast and keeps the hub open; the second one
		// finishes it.
		assertEquals(main.getString(R.string.main_exit_app), latestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void theEventsItListensTo() {
		MainActivity main = start(new Intent());
		TextView badge = (TextView) main.findViewById(R.id.tv_msg_number);
		// The badge text takes the stored count when BadgeUpdatedEvent is posted.
		AppPreferences.getInstance().setMsgNumber(3);
		EventBus.getDefault().post(new BadgeUpdatedEvent());
		assertEquals("3", badge.getText().toString());

		CustomMessageData open = new CustomMessageData();
		open.op = CustomMessageData.MSG_OPEN_MINE;
		EventBus.getDefault().post(new CustomMessageEvent(open));
		waitUntil(() -> true);
		assertTrue(checked(main, R.id.main_bottom_more));

		// Changing the active baby must switch back to the home tab.
		EventBus.getDefault().post(new ActiveBabyChangedEvent(2001));
		waitUntil(() -> true);
		assertTrue(checked(main, R.id.main_bottom_bb));

		// Moving to the notice tab first shows that BackToHomeEvent actually changes tabs.
		tap(main, R.id.main_bottom_notice);
		EventBus.getDefault().post(new BackToHomeEvent());
		waitUntil(() -> true);
		assertTrue(checked(main, R.id.main_bottom_bb));
		assertTrue(shown(main, R.id.fragment_bbg) instanceof BbgFragment);

		// The old bottom bar is kept to prove the skin change replaces it with a new view while
		// the checked tab survives.
		Object bar = main.findViewById(R.id.main_bottom_menu);
		EventBus.getDefault().post(new SkinChangedEvent());
		waitUntil(() -> true);
		assertNotSame(bar, main.findViewById(R.id.main_bottom_menu));
		assertTrue(checked(main, R.id.main_bottom_bb));

		shadowOf(main).clearNextStartedActivities();
		// The same message object is reused with a new op, and url holds the feed reference the
		// detail screen is started for.
		open.op = CustomMessageData.MSG_OPEN_DYNAMIC;
		open.url = "seedfeed0001";
		EventBus.getDefault().post(new CustomMessageEvent(open));
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(FeedsDetailActivity.class.getName(), detail.getComponent().getClassName());
	}
}
