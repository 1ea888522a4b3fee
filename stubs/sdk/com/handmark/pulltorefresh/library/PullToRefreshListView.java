/*
 * Stand-in for Android-PullToRefresh's PullToRefreshListView (see PullToRefreshBase): the
 * refreshable view is a ListView built from the layout's attributes (divider and the like).
 * Reaching the list's last item (scrolled there, or a scroll ending there) tells the
 * OnLastItemVisibleListener and, in modes PULL_FROM_END and BOTH, pulls from the end
 * (onPullUpToRefresh); once per arrival with a given item count. A scroll listener the app sets
 * on the ListView still gets every call.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private OnLastItemVisibleListener lastItemListener;
	private boolean atEnd;
	private int endReportedAt = -1;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs, new WatchedListView(context, attrs));
		((WatchedListView) getRefreshableView()).watcher = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && atEnd) {
					reachedEnd(view.getCount());
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				atEnd = totalCount > 0 && first + visibleCount >= totalCount;
				if (!atEnd) {
					endReportedAt = -1;
				} else if (first > 0) {
					reachedEnd(totalCount);
				}
			}
		};
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		lastItemListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	private void reachedEnd(int count) {
		if (endReportedAt == count) {
			return;
		}
		endReportedAt = count;
		if (lastItemListener != null) {
			lastItemListener.onLastItemVisible();
		}
		pullFromEnd();
	}

	/** A ListView whose scroll events go to the pull-to-refresh and to the app's listener. */
	private static class WatchedListView extends ListView {
		OnScrollListener watcher;
		OnScrollListener client;

		WatchedListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			super.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (watcher != null) {
						watcher.onScrollStateChanged(view, scrollState);
					}
					if (client != null) {
						client.onScrollStateChanged(view, scrollState);
					}
				}

				@Override
				public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
					if (watcher != null) {
						watcher.onScroll(view, first, visibleCount, totalCount);
					}
					if (client != null) {
						client.onScroll(view, first, visibleCount, totalCount);
					}
				}
			});
		}

		@Override
		public void setOnScrollListener(OnScrollListener listener) {
			client = listener;
		}
	}
}
