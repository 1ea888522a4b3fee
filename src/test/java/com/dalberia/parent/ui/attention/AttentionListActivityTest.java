/*
 * Drives the attention list screen through Robolectric to check three things: how babies are split
 * into created, followed and class groups; what choosing a row does; and what swipe-deleting does
 * on the server and in UserService. open starts the screen from its implicit action. names reads a
 * group's row texts from the adapter. swipeAndDelete replays a left swipe and confirms the delete
 * dialog. Each test signs in first, because the list content depends on the account, and linkOf
 * reads a user's follow links on the server for other tests in the package too.
 */
package com.dalberia.parent.ui.attention;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bellarix.UI.R;
import com.bellarix.UI.ui.widget.swipe.SwipeMenuLayout;
import com.google.gson.JsonElement;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.bean.user.BaobaoData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AttentionListActivityTest extends AppTestCase {

	/** The list as the hub starts it, through its implicit action. */
	static AttentionListActivity open() {
		// setup() runs the activity through create, start and resume, and visible() attaches its
		// window so that list rows are laid out and can be found by position.
		return Robolectric.buildActivity(AttentionListActivity.class,
				new Intent("babygroup.intent.action.AttentionListActivity")).setup().visible().get();
	}

	/** The names shown under the group (0 created, 1 followed, 2 classes). */
	static List<String> names(AttentionListActivity list, int group) {
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.attention_SwipeMenuExpandableListView);
		List<String> out = new ArrayList<String>();
		// Rows come straight from the adapter rather than from on-screen children, so the result
		// does not depend on whether the group is expanded or scrolled into view; an empty group
		// gives an empty list.
		for (int i = 0; i < view.getExpandableListAdapter().getChildrenCount(group); i++) {
			View row = view.getExpandableListAdapter().getChildView(group, i, false, null, view);
			out.add(((TextView) row.findViewById(R.id.attention_list_TextView_name)).getText().toString());
		}
		return out;
	}

	/** Swipes the row left, as a finger would, and taps its delete button, then 确定 in the dialog. */
	static void swipeAndDelete(AttentionListActivity list, int group, int child) {
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.attention_SwipeMenuExpandableListView);
		// The packed child position becomes a flat index over the expanded list, and subtracting
		// the first visible position gives the index among the row views actually attached.
		int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		View row = view.getChildAt(flat - view.getFirstVisiblePosition());
		// The touch starts 10 px inside the right edge at the row's vertical middle and moves 200
		// px left, e.g. a 480 px row goes from x 470 to 270.
		float x = row.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 200, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 200, y, 0));
		// The assertion stops the test early if the gesture did not open the menu, before the
		// first menu child, the delete button, is tapped.
		SwipeMenuLayout layout = (SwipeMenuLayout) row;
		assertTrue(layout.isOpen());
		layout.getMenuView().getChildAt(0).performClick();
		clickButton(ShadowDialog.getLatestDialog(), list.getString(android.R.string.yes));
	}

	@Test
	public void showsCreatedFollowedAndJoinedAndChoosingOneMakesItActive() {
		// login is expected to return null when sign-in succeeds; this account has exactly one
		// baby in each of the three groups.
		assertNull(login("13800000001", "123456"));
		AttentionListActivity list = open();
		assertEquals(List.of("王小明"), names(list, 0));
		assertEquals(List.of("刘朵朵"), names(list, 1));
		assertEquals(List.of("小一班"), names(list, 2));

		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.attention_SwipeMenuExpandableListView);
		// Group 1 child 0 is the followed baby; getChildAt(flat) counts from the first attached
		// row, which is the list's first row here.
		int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		view.performItemClick(view.getChildAt(flat), flat, 0);
		// Choosing a row makes that baby (uid 2002) the active one and closes the list with
		// RESULT_OK.
		assertEquals(2002, UserService.getActiveBaobao().uid);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
	}

	@Test
	public void aBabyFallsInTheCreatedListOnlyWhenOneIsItsOwner() {
		assertNull(login("13800000002", "abcdef"));   // admin (qx 2) of 王小明
		AttentionListActivity list = open();
		// An admin link is not ownership, so the baby shows only under followed and the created
		// group stays empty.
		assertEquals(List.of(), names(list, 0));
		assertEquals(List.of("王小明"), names(list, 1));
	}

	@Test
	public void stoppingToFollowAndLeavingAClassChangeTheServerAndTheList() {
		assertNull(login("13800000001", "123456"));
		AttentionListActivity list = open();
		swipeAndDelete(list, 1, 0);
		waitUntil(() -> names(list, 1).isEmpty());
		// The follow link between user 1001 and baby 2002 is gone from the server, and the local
		// baby array shrinks to one.
		assertNull(linkOf(1001, 2002));
		assertEquals(1, UserService.getBaobaoArray().length);
		assertEquals("删除关注宝宝成功", latestToast());

		swipeAndDelete(list, 2, 0);
		waitUntil(() -> names(list, 2).isEmpty());
		// Leaving the class empties baby 2001's class ids on the server but keeps the baby in the
		// created group.
		assertEquals(0, server.baby(2001).getAsJsonArray("classids").size());
		assertEquals(List.of("王小明"), names(list, 0));
	}

	@Test
	public void deletingACreatedBabyRemovesItEverywhere() {
		assertNull(login("13800000003", "123456"));
		AttentionListActivity list = open();
		swipeAndDelete(list, 0, 0);
		waitUntil(() -> names(list, 0).isEmpty());
		// This account owns baby 2002, so the delete removes the baby record itself and also the
		// link held by the following account 13800000001.
		assertNull(server.baby(2002));
		assertFalse(server.user("13800000001").toString().contains("\"baobaouid\":2002"));
		assertEquals(0, UserService.getBaobaoArray().length);
	}

	/**
	 * Returns the first entry of the user's gx array whose baobaouid matches, or null when the
	 * user has no link to that baby.
	 */
	static JsonElement linkOf(long uid, long baobaouid) {
		for (JsonElement e : server.userByUid(uid).getAsJsonArray("gx")) {
			if (e.getAsJsonObject().get("baobaouid").getAsLong() == baobaouid) {
				return e;
			}
		}
		return null;
	}
}
