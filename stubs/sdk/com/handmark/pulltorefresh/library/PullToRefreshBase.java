/*
 * Stand-in for Android-PullToRefresh's PullToRefreshBase: a vertical LinearLayout holding the
 * refreshable view. There is no drag gesture here: a pull from the start is setRefreshing(true)
 * (tests pull that way), which calls the refresh listener at once (onRefresh, or
 * onPullDownToRefresh of an OnRefreshListener2); a pull from the end is reaching the end of a
 * PullToRefreshListView. While refreshing, the loading drawable shows above (or below) the view;
 * onRefreshComplete() hides it and allows the next refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final T refreshableView;
	private final ImageView indicator;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> refreshListener;
	private OnRefreshListener2<T> refreshListener2;
	private boolean refreshing;

	/** view was built from the same attributes (list or web view ones); the layout's own belong here */
	PullToRefreshBase(Context context, AttributeSet attrs, T view) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = view;
		view.setId(View.NO_ID);
		view.setVisibility(View.VISIBLE);
		view.setPadding(0, 0, 0, 0);
		view.setBackground(null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		indicator = new ImageView(context);
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
		refreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		refreshListener2 = listener;
		refreshListener = null;
	}

	/** Refreshes as a pull from the start would (from the end when the mode is PULL_FROM_END). */
	public void setRefreshing(boolean doScroll) {
		if (!refreshing) {
			startRefreshing(mode != Mode.PULL_FROM_END);
		}
	}

	public void onRefreshComplete() {
		if (!refreshing) {
			return;
		}
		refreshing = false;
		if (indicator.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) indicator.getDrawable()).stop();
		}
		removeView(indicator);
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLoadingDrawable(Drawable drawable) {
				indicator.setImageDrawable(drawable);
			}
		};
	}

	/** A pull from the end, when the mode allows it and no refresh is running. */
	void pullFromEnd() {
		if (!refreshing && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH)) {
			startRefreshing(false);
		}
	}

	private void startRefreshing(boolean fromStart) {
		refreshing = true;
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		addView(indicator, fromStart ? 0 : getChildCount(), params);
		if (indicator.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) indicator.getDrawable()).start();
		}
		if (refreshListener != null) {
			refreshListener.onRefresh(this);
		} else if (refreshListener2 != null) {
			if (fromStart) {
				refreshListener2.onPullDownToRefresh(this);
			} else {
				refreshListener2.onPullUpToRefresh(this);
			}
		}
	}
}
