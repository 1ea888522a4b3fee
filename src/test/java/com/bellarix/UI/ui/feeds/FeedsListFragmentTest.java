/*
 * Opens a baby's timeline activity and checks the order and count of feeds in its list as it
 * loads, pages, refreshes, jumps to a date and becomes empty. guids reads the adapter and keeps
 * only Feeds items with a nonempty guid, so header and other rows are not counted. post creates
 * feeds through FeedsService and blocks until the server returns a guid. Baby 2001's timeline
 * starts with two seeded feeds and baby 2002's with one.
 */
package com.bellarix.UI.ui.feeds;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bellarix.UI.R;
import com.bellarix.UI.server.FeedsService;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A baby's timeline: newest first, older pages on scrolling, newer on a pull, a date jump, and the empty state. */
public class FeedsListFragmentTest extends AppTestCase {
	private BabyFeedsActivity activity;
	private PullToRefreshListView refresh;
	private ListView list;

	/** The feeds the list shows, top to bottom. */
	static List<String> guids(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof Feeds && ((Feeds) o).guid != null && ((Feeds) o).guid.length() > 0) {
				out.add(((Feeds) o).guid);
			}
		}
		return out;
	}

	/** Posts a text feed for baby 2001 as the app's post task does, and waits for the server. */
	static String post(String content, long graphtime) {
		Feeds f = new Feeds();
		f.dtype = 1;
		f.baobaouid = 2001;
		f.content = content;
		f.graphtime = graphtime;
		final String[] guid = new String[1];
		// The guid in the server's reply is what the waiting loop below watches for.
		FeedsService.postFeeds(f, (rsp, error) -> guid[0] = rsp.guid);
		waitUntil(() -> guid[0] != null);
		return guid[0];
	}

	private void open(long baby) {
		// The baby is selected before the activity starts and is also passed as bb_id, with type
		// 1.
		UserService.selectBaobao(baby);
		Intent intent = new Intent().putExtra("dtype", 1).putExtra("bb_id", baby);
		activity = Robolectric.buildActivity(BabyFeedsActivity.class, intent).setup().get();
		refresh = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
		list = refresh.getRefreshableView();
	}

	@Test
	public void newestFirstThenOlderPagesOnScrollingDown() {
		assertNull(login("13800000001", "123456"));
		// Each post is 60 seconds older than the one before, so with the two seeded feeds the
		// timeline holds 22.
		for (int i = 0; i < 20; i++) {
			post("第" + i + "条", 1717280000L - i * 60); // between the two seeded feeds
		}
		open(2001);
		// The first page holds 20: the newer seed on top, then 19 of the posts, so the oldest post
		// and the older seed come only with the next page.
		waitUntil(() -> guids(list).size() == 20);
		assertEquals("seedfeed0002", guids(list).get(0));

		list.setSelection(list.getAdapter().getCount() - 1); // scroll to the end
		waitUntil(() -> guids(list).size() == 22);
		assertEquals("seedfeed0001", guids(list).get(21));
	}

	@Test
	public void pullingDownShowsWhatWasPostedSince() {
		assertNull(login("13800000001", "123456"));
		open(2001);
		waitUntil(() -> guids(list).size() == 2);
		// The graph time is now in seconds, newer than every other feed, so the pull puts it
		// first.
		String guid = post("刚刚发的", System.currentTimeMillis() / 1000);
		refresh.setRefreshing(true);
		waitUntil(() -> guids(list).size() == 3);
		assertEquals(guid, guids(list).get(0));
	}

	@Test
	public void jumpingToADateShowsTheFeedsUpToThatDay() {
		assertNull(login("13800000001", "123456"));
		open(2001);
		waitUntil(() -> guids(list).size() == 2);
		activity.findViewById(R.id.photo_time_container).performClick();
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		// The date popup holds the picker as its first child and the confirm control as its
		// second; DatePicker months count from 0.
		DatePicker picker = (DatePicker) ((android.view.ViewGroup) popup.getContentView()).getChildAt(0);
		picker.updateDate(2024, 5, 1); // 1 June 2024, the day of the first feed
		((android.view.ViewGroup) popup.getContentView()).getChildAt(1).performClick();
		// After the jump only the feeds up to the chosen day remain, which is the older seed
		// alone.
		waitUntil(() -> guids(list).size() == 1);
		assertEquals("seedfeed0001", guids(list).get(0));
	}

	@Test
	public void deletingTheOnlyFeedLeavesTheTimelineSayingItIsEmpty() {
		assertNull(login("13800000003", "123456"));
		open(2002);
		waitUntil(() -> guids(list).size() == 1);
		View item = null;
		// Looks through the laid-out rows for the first one that has a delete control, and stops
		// there.
		for (int i = 0; i < list.getChildCount() && item == null; i++) {
			if (list.getChildAt(i).findViewById(R.id.feeds_delete) != null) {
				item = list.getChildAt(i);
			}
		}
		item.findViewById(R.id.feeds_delete).performClick();
		clickButton(ShadowDialog.getLatestDialog(), activity.getString(android.R.string.yes));
		// The server marks a deleted feed by setting its flag to 1, and the test waits for that.
		waitUntil(() -> server.feed("seedfeed0005").get("flag").getAsInt() == 1);
		// With no feeds left, the list shows nothing and the empty layout becomes visible.
		assertTrue(guids(list).isEmpty());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_empty).getVisibility());
	}
}
