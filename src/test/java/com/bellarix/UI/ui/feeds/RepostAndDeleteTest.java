/*
 * Checks, against the test server, that a class feed can be copied to the selected baby's feeds
 * from the list's share panel or from the feed's detail menu, and that the baby's own feed can be
 * deleted from its detail. Each test logs in and selects the default baby first, then polls the
 * server for the copy or for the changed flag. detail() opens a feed, waits for its content and
 * opens the menu, which appears as a popup window that the tests fetch from the application's
 * shadow.
 */
package com.bellarix.UI.ui.feeds;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bellarix.UI.R;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reposting a class feed to one's baby from the list and from the detail; deleting a feed from its detail. */
public class RepostAndDeleteTest extends AppTestCase {

	private static FeedsDetailActivity detail(String guid) {
		Intent intent = new Intent().putExtra("feeds_id", guid).putExtra("dtype", 1);
		final FeedsDetailActivity activity = Robolectric.buildActivity(FeedsDetailActivity.class, intent).setup().get();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// More than one item is waited for, so the detail's content has loaded before the menu is
		// opened.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		activity.findViewById(R.id.actionbar_right).performClick(); // the menu
		return activity;
	}

	/** The copy of seedfeed0003 posted for a baby, or null. */
	private static String repost() {
		String guid = server.findFeed("小一班今天学唱新儿歌");
		// The original and its copy share the same text, so a lookup that still returns the seeded
		// guid means no copy exists yet.
		return "seedfeed0003".equals(guid) ? null : guid;
	}

	@Test
	public void classFeedIsRepostedFromTheListThroughTheSharePanel() {
		assertNull(login("13800000001", "123456"));
		UserService.selectDefaultBaobao();
		Intent intent = new Intent().putExtra("dtype", 2).putExtra("classId", 11);
		BabyFeedsActivity activity = Robolectric.buildActivity(BabyFeedsActivity.class, intent).setup().get();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitUntil(() -> FeedsListFragmentTest.guids(list).contains("seedfeed0003"));
		// Measuring and laying out at 480 by 4000 makes the list create its row views so a forward
		// button can be found.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		View forward = null;
		for (int i = 0; i < list.getChildCount() && forward == null; i++) {
			// findViewById returns null for rows without a forward button, so the loop stops at
			// the first row that has one.
			forward = list.getChildAt(i).findViewById(R.id.feeds_forward_num);
		}
		forward.performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		SocialActivity panel = Robolectric.buildActivity(SocialActivity.class, share).setup().get();
		panel.findViewById(R.id.social_repost).performClick();
		waitUntil(() -> repost() != null);
		JsonObject repost = server.feed(repost());
		// The copy must carry fb_flag 1 and the baby uid 2001.
		assertEquals(1, repost.get("fb_flag").getAsInt());
		assertEquals(2001, repost.get("baobaouid").getAsLong());
	}

	@Test
	public void classFeedIsRepostedFromItsDetail() {
		assertNull(login("13800000001", "123456"));
		UserService.selectDefaultBaobao();
		FeedsDetailActivity activity = detail("seedfeed0003");
		shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.collect).performClick();
		// Reposting from the menu closes the detail screen while the copy is still on its way to
		// the server.
		assertTrue(activity.isFinishing());
		waitUntil(() -> repost() != null);
	}

	@Test
	public void ownBabysFeedIsDeletedFromItsDetail() {
		assertNull(login("13800000001", "123456"));
		UserService.selectDefaultBaobao();
		FeedsDetailActivity activity = detail("seedfeed0002");
		shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
		// Deletion asks for confirmation first; the button label comes from the platform's yes
		// string so the click matches it.
		clickButton(ShadowDialog.getLatestDialog(), activity.getString(android.R.string.yes));
		assertTrue(activity.isFinishing());
		// The server marks the feed with flag 1; the feed can still be read, only its flag
		// changes.
		waitUntil(() -> server.feed("seedfeed0002").get("flag").getAsInt() == 1);
	}
}
