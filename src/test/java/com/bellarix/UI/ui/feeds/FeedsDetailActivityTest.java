/*
 * Opens the feed detail screen for seeded feeds and checks both what the screen shows and what the
 * test server recorded. Helpers open the activity from an intent carrying the feed id and type,
 * count comment items in the adapter, find a laid-out row by its text, and type and send text
 * through the input box. One test reads, posts, replies to and deletes comments on a type-1 feed.
 * Another checks that a reply on a type-4 feed names the person it answers, and the last opens an
 * unknown feed and expects the screen to close with a toast.
 */
package com.bellarix.UI.ui.feeds;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bellarix.UI.R;
import com.bellarix.UI.server.bean.feeds.CommentInfo;
import com.google.gson.JsonElement;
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

/** A feed's detail: its comments, commenting, replying and deleting one's own comment; the counts follow. */
public class FeedsDetailActivityTest extends AppTestCase {
	/**
	 * Set by open and read by the helpers; each call to open replaces both fields with the new
	 * screen.
	 */
	private FeedsDetailActivity activity;
	private ListView list;

	private void open(String guid) {
		open(guid, 1);
	}

	private void open(String guid, int dtype) {
		// Selects the default baby before the activity starts, so the screen runs with an active
		// baby as it does in the app.
		UserService.selectDefaultBaobao();
		Intent intent = new Intent().putExtra("feeds_id", guid).putExtra("dtype", dtype);
		activity = Robolectric.buildActivity(FeedsDetailActivity.class, intent).setup().get();
		list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private int comments() {
		int n = 0;
		// Counts only CommentInfo items, so other item types in the same adapter are skipped; a
		// null adapter, before the list is set up, gives 0 instead of throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			n += list.getAdapter().getItem(i) instanceof CommentInfo ? 1 : 0;
		}
		return n;
	}

	/** The row showing the comment with this text. */
	private View row(String text) {
		// Searches only the children currently laid out, which is why the tests measure and lay
		// the list out 4000 pixels tall first. Rows without a comment view are skipped, and the
		// match is by substring, so a reply prefixed with a name still matches.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(R.id.comment);
			if (v != null && text(list.getChildAt(i), R.id.comment).contains(text)) {
				return list.getChildAt(i);
			}
		}
		// Throwing instead of returning null makes a missing row fail the test here, not at a
		// later click on null.
		throw new AssertionError("no comment " + text);
	}

	private static String text(View parent, int id) {
		return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
	}

	private void send(String text) {
		((EditText) activity.findViewById(R.id.et_content)).setText(text);
		// A send that follows a click on a comment row goes out as a reply to that comment, as the
		// tests below use it.
		activity.findViewById(R.id.comment).performClick();
	}

	/**
	 * Reads the seeded feed's reply array straight from the test server; null means no comment has
	 * exactly this content.
	 */
	private JsonObject serverComment(String content) {
		for (JsonElement e : server.feed("seedfeed0001").getAsJsonArray("reply")) {
			if (e.getAsJsonObject().get("content").getAsString().equals(content)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void commentsAreReadWrittenRepliedToAndDeleted() {
		assertNull(login("13800000001", "123456"));
		open("seedfeed0001");
		// Waiting for the loading view to go as well as for the count means the list has finished
		// loading, not just shown a first item.
		waitUntil(() -> comments() == 1 && list.findViewById(R.id.loading_view).getVisibility() == View.GONE); // the list has loaded
		// Opening the detail should raise the server's browse count, and the check asks for at
		// least one instead of an exact value.
		assertTrue(server.feed("seedfeed0001").get("browsecount").getAsInt() >= 1); // the view counts

		send("真棒");
		// The new comment must reach both the server and the list, and with the seeded comment
		// that makes two.
		waitUntil(() -> serverComment("真棒") != null && comments() == 2);
		assertEquals(2, server.feed("seedfeed0001").get("commentcount").getAsInt());

		// Measuring and laying the list out tall enough turns every row into a child view, so row
		// can find the seeded comment.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		// The seeded comment's text is read from the server, so the test does not depend on what
		// the seed data says.
		String seeded = server.feed("seedfeed0001").getAsJsonArray("reply").get(0).getAsJsonObject().get("content").getAsString();
		row(seeded).performClick(); // reply to the seeded comment
		send("谢谢");
		waitUntil(() -> serverComment("谢谢") != null);
		// The reply is stored with its reply flag set, and reuid names the author of the seeded
		// comment, 1002 in the seed data.
		assertEquals(1, serverComment("谢谢").get("isreplay").getAsInt());
		assertEquals(1002, serverComment("谢谢").get("reuid").getAsLong());

		// Laying the list out again after new rows arrive makes them children that row can search.
		list.layout(0, 0, 480, 4000);
		row("真棒").performLongClick();
		// The long press opens a confirm dialog; after yes, the count is back to two, the seeded
		// comment plus the reply.
		clickButton(ShadowDialog.getLatestDialog(), activity.getString(android.R.string.yes));
		waitUntil(() -> serverComment("真棒") == null);
		assertEquals(2, server.feed("seedfeed0001").get("commentcount").getAsInt());
	}

	@Test
	public void aReplyInThePlazaNamesWhomItAnswers() {
		assertNull(login("13800000002", "abcdef"));
		open("seedfeed0006", 4);
		// On a feed with no comments the empty view shows, which tells the test loading has ended.
		waitUntil(() -> list.findViewById(R.id.content_empty_view).getVisibility() == View.VISIBLE); // no comments yet
		send("好看");
		// The second parent's comment is confirmed on the server before the first parent logs in
		// and reopens the feed to answer it.
		waitUntil(() -> server.feed("seedfeed0006").getAsJsonArray("reply").size() == 1);
		assertNull(login("13800000001", "123456"));
		open("seedfeed0006", 4);
		waitUntil(() -> comments() == 1 && list.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		row("好看").performClick();
		send("谢谢");
		waitUntil(() -> comments() == 2);
		list.layout(0, 0, 480, 4000);
		// The reply row carries the answered commenter's name before the reply text.
		assertEquals("回复 小明妈妈: 谢谢", text(row("谢谢"), R.id.comment));
	}

	@Test
	public void deletedFeedClosesItsDetail() {
		assertNull(login("13800000001", "123456"));
		// An id the server does not know makes the screen finish itself and toast the
		// feeds_deleted string.
		open("no-such-feed");
		waitUntil(activity::isFinishing);
		assertEquals(activity.getString(R.string.feeds_deleted), latestToast());
	}
}
