/*
 * Opens the hub as a given parent and, through home(), returns the BbgFragment from the home-tab
 * container. Intents queued during startup are discarded so later clicks are read alone. One case
 * clicks each of the five title radio buttons and checks that the pager follows and that the child
 * fragment manager holds the expected page types. The other checks the post, follow and
 * follow-request badge buttons. It then saves a draft for a baby that is not this parent's and
 * expects the upload progress view to appear and lead to FeedsTaskActivity.
 */
package com.dalberia.parent.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellarix.UI.R;
import com.bellarix.UI.server.FeedsService;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.ui.feeds.DailyGrowthFragment;
import com.bellarix.UI.ui.feeds.FeedsListFragment;
import com.bellarix.UI.ui.feeds.FeedsTaskActivity;
import com.bellarix.UI.ui.feeds.FriendsFragment;
import com.bellarix.UI.ui.feeds.PostTypeDialog;
import com.bellarix.UI.ui.gift.BookFragmentWebview;
import com.dalberia.parent.ui.attention.AttentionListActivity;
import com.dalberia.parent.ui.attention.VerifyAttentionMyBabyActivity;
import com.seldevan.base.AppTestCase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The baby timeline on the hub's home tab: the active baby's tabs, the post and follow buttons, badges. */
public class BbgFragmentTest extends AppTestCase {
	/**
	 * Set by home() and torn down after each test.
	 */
	private ActivityController<MainActivity> screen;

	private BbgFragment home(String phone, String password) {
		assertNull(login(phone, password));
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		// An always-true condition gives waitUntil a single pass, placed here so setup settles
		// before the queued intents are discarded.
		waitUntil(() -> true);
		// Discarding the intents started during setup keeps each later getNextStartedActivity tied
		// to a tap.
		shadowOf(screen.get()).clearNextStartedActivities();
		return (BbgFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_bbg);
	}

	@After
	public void close() {
		screen.pause().stop().destroy();
	}

	@Test
	public void theActiveBabysTabsShowTheirPages() {
		BbgFragment bbg = home("13800006001", "hub601");
		RadioGroup titles = (RadioGroup) bbg.getView().findViewById(R.id.titles);
		ViewPager pager = (ViewPager) bbg.getView().findViewById(R.id.pager);
		// This account's active baby has five tabs, and the second tab's label keeps its
		// surrounding spaces.
		assertEquals(5, titles.getChildCount());
		assertEquals(" 成长书 ", ((RadioButton) titles.getChildAt(1)).getText().toString());
		// Each click must move the pager to the same index, so tab order equals page order.
		for (int i = 0; i < 5; i++) {
			titles.getChildAt(i).performClick();
			waitUntil(() -> true);
			assertEquals(i, pager.getCurrentItem());
		}
		assertEquals("家园", ((TextView) bbg.getView().findViewById(R.id.actionbar_title)).getText().toString());
		List<Class<?>> pages = new ArrayList<Class<?>>();
		for (Fragment f : bbg.getChildFragmentManager().getFragments()) {
			// getFragments can hold null slots, so those are skipped before collecting classes.
			if (f != null) {
				pages.add(f.getClass());
			}
		}
		// The collected list is the assertion message, so a failure shows which page classes were
		// present.
		assertTrue(pages.toString(), pages.contains(BookFragmentWebview.class) && pages.contains(FriendsFragment.class)
				&& pages.contains(DailyGrowthFragment.class) && pages.contains(ZoneFragment.class));
	}

	@Test
	public void theButtonsAndBadgesLeadOn() {
		BbgFragment bbg = home("13800000001", "123456");
		MainActivity main = screen.get();
		View view = bbg.getView();
		// The first child fragment must be the feeds list.
		assertTrue(bbg.getChildFragmentManager().getFragments().get(0) instanceof FeedsListFragment);

		view.findViewById(R.id.feeds_new).performClick();
		waitUntil(() -> true);
		// The post button shows PostTypeDialog on the activity's fragment manager under that tag,
		// not on the child manager.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("PostTypeDialog") instanceof PostTypeDialog);

		view.findViewById(R.id.my_follow).performClick();
		assertEquals(AttentionListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// two follow requests wait for this parent's baby (120)
		View badge = view.findViewById(R.id.frame_attention);
		// The badge becomes visible only after the count arrives, so the test waits before reading
		// it.
		waitUntil(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", ((TextView) view.findViewById(R.id.tv_attention_baby_num)).getText().toString());
		badge.performClick();
		assertEquals(VerifyAttentionMyBabyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// a post the server refuses stays waiting; the timeline leads to the upload list
		Feeds f = new Feeds();
		f.dtype = 1;
		f.baobaouid = 5101; // not this parent's baby
		f.content = "发错了宝宝";
		// graphtime is in seconds, hence the millisecond clock divided by 1000.
		f.graphtime = System.currentTimeMillis() / 1000;
		// Saving the draft is what must make the progress view appear on the timeline.
		FeedsService.saveDraft(f);
		View progress = view.findViewById(R.id.post_progress);
		waitUntil(() -> progress.getVisibility() == View.VISIBLE);
		progress.performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(FeedsTaskActivity.class.getName(), started.getComponent().getClassName());
	}
}
