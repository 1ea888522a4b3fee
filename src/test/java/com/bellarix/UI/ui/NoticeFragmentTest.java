package com.bellarix.UI.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.bellarix.UI.R;
import com.bellarix.UI.server.CommentApi;
import com.bellarix.UI.server.bean.feeds.CommentInfo;
import com.bellarix.UI.server.bean.notice.NoticeInfo;
import com.bellarix.UI.ui.feeds.FeedsDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Notices (32): likes and comments by others on the user's babies' feeds, newest first; newer ones on a pull. */
public class NoticeFragmentTest extends AppTestCase {

	private static NoticeInfo at(ListView list, int i) {
		return (NoticeInfo) list.getAdapter().getItem(i + list.getHeaderViewsCount());
	}

	@Test
	public void listNewerOnAPullAndANoticeOpensItsFeed() {
		assertNull(login("13800000001", "123456"));
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity host = screen.get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, NoticeFragment.newInstance()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		PullToRefreshListView refresh = (PullToRefreshListView) host.findViewById(R.id.pull_refresh_list);
		ListView list = refresh.getRefreshableView();
		waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
		assertEquals("评论：玩得真开心", at(list, 0).content); // the seeded comment is newer than the seeded like
		assertEquals("赞了宝宝的动态", at(list, 1).content);

		// the other parent comments; a pull brings the new notice to the top and clears the badge
		assertNull(login("13800000002", "abcdef"));
		final boolean[] sent = new boolean[1];
		CommentInfo c = new CommentInfo();
		c.guid = "seedfeed0001";
		c.dtype = 1;
		c.content = "真棒";
		CommentApi.publishComment(c, (rsp, error) -> sent[0] = error == null);
		waitUntil(() -> sent[0]);
		assertNull(login("13800000001", "123456"));
		AppPreferences.getInstance().setMsgNumber(3);
		refresh.setRefreshing(true);
		waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 3);
		assertEquals("评论：真棒", at(list, 0).content);
		assertEquals(0, AppPreferences.getInstance().getMsgNumber());

		int pos = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(pos), pos, pos);
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(FeedsDetailActivity.class.getName(), opened.getComponent().getClassName());
		screen.pause().stop().destroy();
	}
}
