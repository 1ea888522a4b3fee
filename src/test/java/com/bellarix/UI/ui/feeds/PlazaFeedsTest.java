/*
 * Drives the plaza screens under Robolectric against the test server that AppTestCase provides:
 * each test logs in, opens a category's feed list, acts on rows, then checks both the screen and
 * the feed the server stored. Rows are found by the text they show, polling the main looper until
 * a reply fills the list, so every row lookup also waits for the network. Volley replies arrive
 * asynchronously, so settle is called after the list opens, between dependent taps and after each
 * test, which keeps a late reply off the next test's screens. The offline test swaps Volley's
 * static queue through reflection and puts it back in a finally block.
 */
package com.bellarix.UI.ui.feeds;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.NoCache;
import com.bellarix.UI.R;
import com.bellarix.UI.ui.mine.MineDataCache;
import com.bellarix.UI.ui.user.BrowserListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.VolleyRequests;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The plaza: categories, their feeds, likes and who viewed a feed. */
public class PlazaFeedsTest extends AppTestCase {
	/**
	 * Guid of the seeded feed whose server-side like count likes() reads; the tests find the same
	 * feed on screen by its title.
	 */
	private static final String FEED = "seedfeed0006"; // "晒晒我家宝贝" by 小明妈妈 in category 11

	@Test
	public void categoryOpensItsSubCategoriesAndTheirFeeds() {
		// The test expects login to return null here; any other result fails before a screen is
		// built.
		assertNull(login("13800000001", "123456"));
		FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The discover fragment is hosted in a bare FragmentActivity, and idling the main looper
		// runs the commit so its list exists before click looks for a row.
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, DiscoverFragment.newInstance()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		click(list(main), "宝宝秀");

		// Tapping the category only records an Intent; the next screen is built from that Intent
		// so it gets the same extras a real launch would.
		PlazaFeedsActivity subs = Robolectric.buildActivity(PlazaFeedsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("宝宝秀", text(subs, R.id.actionbar_title));
		assertNotNull(row(list(subs), "才艺展示"));
		click(list(subs), "萌宝照片");

		Activity feeds = Robolectric.buildActivity(PlazaFeedsListActivity.class, shadowOf(subs).getNextStartedActivity()).setup().get();
		assertEquals("萌宝照片", text(feeds, R.id.actionbar_title));
		assertNotNull(row(list(feeds), "晒晒我家宝贝"));
	}

	@Test
	public void likeAndUnlikeAreSentAndCounted() {
		assertNull(login("13800000001", "123456"));
		Activity feeds = openCategory11();
		// The like button is a view inside the row, so it is looked up in the row found by its
		// title and clicked directly, not through the list's item click.
		row(list(feeds), "晒晒我家宝贝").findViewById(R.id.feeds_like).performClick();
		// likes() reads the server's stored count, so this waits until the request has reached the
		// server, not just until the button changed.
		waitUntil(() -> likes() == 1);
		settle(); // the reply ends the task before the next tap
		assertNotNull(row(list(feeds), "赞1"));

		row(list(feeds), "晒晒我家宝贝").findViewById(R.id.feeds_like).performClick();
		// Tapping the same button on a liked feed unlikes it, so the server count drops back to 0
		// and the label loses its number.
		waitUntil(() -> likes() == 0);
		assertNotNull(row(list(feeds), "赞"));
	}

	@Test
	public void likeMadeOfflineIsResentOnTheNextPull() throws Exception {
		assertNull(login("13800000001", "123456"));
		Activity feeds = openCategory11();
		// From here on every request fails with an IOException; the previous queue is kept so the
		// finally block can restore it even if the wait times out.
		RequestQueue online = offline();
		try {
			row(list(feeds), "晒晒我家宝贝").findViewById(R.id.feeds_like).performClick();
			// With no reply, the like is only held locally, and the wait ends once MineDataCache
			// records one praise.
			waitUntil(() -> MineDataCache.getInstance().getPraises().size() == 1);
		} finally {
			setQueue(online);
		}
		// Back online, the server still shows no like, so the offline tap never reached it.
		assertEquals(0, likes());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the first load's spinner has gone
		((PullToRefreshListView) feeds.findViewById(R.id.pull_refresh_list)).setRefreshing(true);
		waitUntil(() -> likes() == 1);
		assertNotNull(row(list(feeds), "赞1"));
	}

	@Test
	public void viewersOfAFeedIncludeWhoOpenedIt() {
		assertNull(login("13800000001", "123456"));
		Activity feeds = openCategory11();
		// Opening a feed's detail counts as a view: building the detail activity sends it, after
		// which the list row shows a view count of 1.
		row(list(feeds), "晒晒我家宝贝").performClick();
		Robolectric.buildActivity(FeedsDetailActivity.class, shadowOf(feeds).getNextStartedActivity()).setup();
		assertNotNull(row(list(feeds), "浏览1"));

		// The view counter inside the row opens the list of who viewed this feed.
		row(list(feeds), "晒晒我家宝贝").findViewById(R.id.feeds_view).performClick();
		BrowserListActivity viewers = Robolectric.buildActivity(BrowserListActivity.class, shadowOf(feeds).getNextStartedActivity()).setup().get();
		// The header text changes only once the viewer list's reply has arrived, so waiting on it
		// avoids reading an empty list.
		waitUntil(() -> text(viewers, R.id.textView1).equals("已浏览(1人)"));
		assertNotNull(row((ListView) viewers.findViewById(R.id.list), "小明爸爸"));
	}

	@Test
	public void aPostFromACategoryLandsInIt() {
		assertNull(login("13800000001", "123456"));
		PlazaFeedsListActivity feeds = (PlazaFeedsListActivity) openCategory11();
		// The right action-bar button shows the post-type dialog; idling runs the fragment
		// transaction so findFragmentByTag can find it.
		feeds.findViewById(R.id.actionbar_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.support.v4.app.DialogFragment type = (android.support.v4.app.DialogFragment)
				feeds.getSupportFragmentManager().findFragmentByTag("PlazaPostTypeDialog");
		type.getDialog().findViewById(R.id.main_feeds_text).performClick();
		FeedsPostActivity post = Robolectric.buildActivity(FeedsPostActivity.class, shadowOf(feeds).getNextStartedActivity()).setup().get();
		((android.widget.EditText) post.findViewById(R.id.editEmojicon)).setText("宝贝的新照片");
		post.findViewById(R.id.actionbar_right).performClick();

		// A one-element array lets the lambda keep the guid it finds while polling, since a lambda
		// may only capture effectively final locals.
		String[] guid = new String[1];
		waitUntil(() -> (guid[0] = server.findFeed("宝贝的新照片")) != null);
		// The server must record the post with dtype 4 and the category id 11 the list was started
		// with.
		assertEquals(4, server.feed(guid[0]).get("dtype").getAsInt());
		assertEquals(11, server.feed(guid[0]).get("catid").getAsInt());
		((PullToRefreshListView) feeds.findViewById(R.id.pull_refresh_list)).setRefreshing(true);
		assertNotNull(row(list(feeds), "宝贝的新照片"));
	}

	/** No reply may reach the next test's screens. */
	@After
	public void letRepliesArrive() {
		settle();
	}

	/** The plaza list of category 11, opened as the sub-category screen opens it. */
	private static Activity openCategory11() {
		Activity subs = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// start() builds the Intent the sub-category screen would send; the bare host activity
		// exists only to capture it.
		PlazaFeedsListActivity.start(subs, 11, "萌宝照片", 1);
		Activity feeds = Robolectric.buildActivity(PlazaFeedsListActivity.class, shadowOf(subs).getNextStartedActivity()).setup().get();
		// Waiting for the seeded feed's row ensures the first page has loaded before the caller
		// acts on the list.
		assertNotNull(row(list(feeds), "晒晒我家宝贝"));
		settle(); // opening loads the list twice (the first page, and the pull its spinner starts)
		return feeds;
	}

	/** Waits until every request sent has had its reply delivered. */
	private static void settle() {
		waitUntil(() -> {
			int[] sent = new int[1];
			// The filter never returns true because the counter only grows from 0, so nothing is
			// cancelled; it just counts the requests the queue still holds, and the wait ends when
			// none are left.
			VolleyRequests.getRequestQueue().cancelAll(request -> ++sent[0] < 0);
			return sent[0] == 0;
		});
	}

	private static int likes() {
		// Reads the like count as stored on the test server, not as shown on screen.
		return server.feed(FEED).get("likecount").getAsInt();
	}

	private static ListView list(Activity screen) {
		// The ListView holding the rows is the refreshable view inside the pull-to-refresh
		// wrapper.
		return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** Waits for the row showing this text (laid out as on screen) and taps it. */
	private static void click(ListView list, String text) {
		View row = row(list, text);
		assertNotNull("no row " + text, row);
		// Clicking through the list rather than the row fires the list's item-click listener with
		// the row's adapter position.
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** The row showing this text once the list shows it (waiting for the server's reply), else null. */
	private static View row(ListView list, String text) {
		final View[] found = new View[1];
		try {
			waitUntil(() -> {
				// Each poll advances the main looper by 20 ms so posted replies and layout passes
				// run before the children are scanned.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				// Only the list's current children are scanned, so a row that is not laid out is
				// not found.
				for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
					if (shows(list.getChildAt(i), text)) {
						found[0] = list.getChildAt(i);
					}
				}
				return found[0] != null;
			});
		} catch (AssertionError timedOut) {
			return null;
		}
		return found[0];
	}

	private static boolean shows(View view, String text) {
		// A hidden view is skipped with its whole subtree, so text inside a GONE or INVISIBLE
		// parent never matches.
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		// The text must match exactly, not as a substring; contentEquals compares the characters
		// of any CharSequence, styled or not.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		// Children are searched depth-first, and the first match anywhere below returns true.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The network goes down: requests fail without a reply. Returns the queue to restore. */
	private static RequestQueue offline() throws Exception {
		RequestQueue online = VolleyRequests.getRequestQueue();
		// Every HTTP call throws an IOException, so Volley delivers an error and never a reply.
		RequestQueue down = new RequestQueue(new NoCache(), new BasicNetwork((request, headers) -> {
			throw new IOException("network is down");
		}));
		setQueue(down);
		return online;
	}

	private static void setQueue(RequestQueue queue) throws Exception {
		Field field = VolleyRequests.class.getDeclaredField("requestQueue");
		field.setAccessible(true);
		((RequestQueue) field.get(null)).stop();
		// The field is static, so null is passed as the instance.
		field.set(null, queue);
		// A new queue must be started, or requests added to it would never be dispatched.
		queue.start();
	}
}
