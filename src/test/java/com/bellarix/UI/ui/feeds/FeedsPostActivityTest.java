/*
 * Drives FeedsPostActivity from its starting intent through to the test server's records. One test
 * follows a teacher account from the post-type dialog through the class chooser into the editor
 * and checks the type and class stored with the feed. The other writes a parent's text feed with a
 * tag and a date, posts it, then reopens it by guid and edits it. The editor finishes before the
 * upload completes, so each test polls server.findFeed by content.
 */
package com.bellarix.UI.ui.feeds;

import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellarix.UI.R;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.google.gson.JsonObject;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.UserService;
import com.seldevan.base.util.TimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing a text feed with a tag and a date, posting it through the upload task, and editing it. */
public class FeedsPostActivityTest extends AppTestCase {

	/**
	 * Builds the editor through its full lifecycle from the given intent.
	 */
	private static FeedsPostActivity start(android.content.Intent intent) {
		return Robolectric.buildActivity(FeedsPostActivity.class, intent).setup().get();
	}

	/** Clicks the tag grid's cell showing this tag. */
	private static boolean clickTag(View root, String tag) {
		// Grid cells may not be attached to the screen, so each cell is built from the adapter and
		// clicked with performItemClick at its position; the result is whether a click listener
		// ran.
		if (root instanceof GridView) {
			GridView grid = (GridView) root;
			for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
				View cell = grid.getAdapter().getView(i, null, grid);
				TextView text = (TextView) cell.findViewById(R.id.feeds_tag);
				if (text != null && text.getText().toString().equals(tag)) {
					return grid.performItemClick(cell, i, i);
				}
			}
		}
		// Otherwise the search recurses depth first through the child views until some grid
		// handles the tag; false means no grid anywhere showed it.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (clickTag(((ViewGroup) root).getChildAt(i), tag)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void teacherChoosesTheClassThenPostsThere() {
		assertNull(login("13900000001", "123456"));
		android.support.v4.app.FragmentActivity home = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		PostTypeDialog type = PostTypeDialog.newInstance();
		com.seldevan.base.util.DialogHelper.showDialog(home, type, "PostTypeDialog");
		// Idling the main looper runs the queued show, so the dialog exists before its views are
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		type.getDialog().findViewById(R.id.main_feeds_text).performClick();
		// For a teacher, the text choice opens the post-target screen instead of the editor, and
		// tapping the class row there starts the editor.
		TeacherPostToActivity target = Robolectric.buildActivity(TeacherPostToActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		target.findViewById(R.id.post_class).performClick();
		FeedsPostActivity post = start(shadowOf(target).getNextStartedActivity());
		((EditText) post.findViewById(R.id.editEmojicon)).setText("小一班今天去春游");
		post.findViewById(R.id.actionbar_right).performClick();

		final String[] guid = new String[1];
		// The assignment inside the condition keeps the found guid for the assertions that follow.
		waitUntil(() -> (guid[0] = server.findFeed("小一班今天去春游")) != null);
		// A class post is stored as type 2 with the teacher's class uid.
		assertEquals(2, server.feed(guid[0]).get("dtype").getAsInt());
		assertEquals(11, server.feed(guid[0]).get("classuid").getAsInt());
	}

	@Test
	public void textFeedWithTagAndDateIsPostedThenEditedInPlace() {
		assertNull(login("13800000001", "123456"));
		UserService.selectDefaultBaobao();
		// The editor gets an explicit PostToParam for the active baby with text media.
		android.content.Intent intent = new android.content.Intent().putExtra(FeedsPostActivity.KEY_POST_TO,
				new PostToParam(1, UserService.getActiveBaobao(), PostToParam.POST_TEXT));
		final FeedsPostActivity post = start(intent);
		((EditText) post.findViewById(R.id.editEmojicon)).setText("今天第一次去海边");
		// The tag grid can sit anywhere inside the window, so the search starts at the decor view.
		assertTrue(clickTag(post.getWindow().getDecorView(), "出游"));
		post.findViewById(R.id.post_when_container).performClick();
		PopupWindow popup = shadowOf(post.getApplication()).getLatestPopupWindow();
		((DatePicker) ((ViewGroup) popup.getContentView()).getChildAt(0)).updateDate(2024, 5, 5);
		((ViewGroup) popup.getContentView()).getChildAt(1).performClick();
		post.findViewById(R.id.actionbar_right).performClick();
		// The editor finishes as soon as the post is handed to the upload task, before the server
		// has it.
		assertTrue(post.isFinishing());

		final String[] guid = new String[1];
		waitUntil(() -> (guid[0] = server.findFeed("今天第一次去海边")) != null);
		JsonObject feed = server.feed(guid[0]);
		assertEquals(2001, feed.get("baobaouid").getAsLong());
		// The tag is stored under a different, longer name than the label shown on its cell.
		assertEquals("第一次出游", feed.get("dynatag").getAsString());
		// The picker's zero-based month 5 is stored as month 06.
		assertEquals("2024-06-05", TimeUtil.formatTime(feed.get("graphtime").getAsLong()));

		// Opening the editor with key_edit_guid loads the feed's content asynchronously, so the
		// test waits for the text before changing it.
		android.content.Intent edit = new android.content.Intent().putExtra("key_edit_guid", guid[0]).putExtra("dtype", 1);
		final FeedsPostActivity editor = start(edit);
		final EditText content = (EditText) editor.findViewById(R.id.editEmojicon);
		waitUntil(() -> content.getText().toString().equals("今天第一次去海边"));
		content.setText("今天第一次去海边，还捡了贝壳");
		editor.findViewById(R.id.actionbar_right).performClick();
		// The edit updates the same guid in place: its content changes and no feed with the old
		// content remains.
		waitUntil(() -> server.feed(guid[0]).get("content").getAsString().endsWith("贝壳"));
		assertNull(server.findFeed("今天第一次去海边"));
	}
}
