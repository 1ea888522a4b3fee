/*
 * Opens the menu of a list row wrapped in SwipeMenuLayout when the user drags left across it, and
 * closes the previously opened row when another opens. Both touch entry points run the same
 * isSwipe tracker, and once it reports a swipe the list claims the rest of the gesture.
 */
package com.bellarix.UI.ui.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ExpandableListView;

/**
 * 可左滑出菜单的 ExpandableListView：在子项上向左滑动打开该项的 SwipeMenuLayout，点击别处或再滑动时关闭
 */
public class SwipeMenuExpandableListView extends ExpandableListView {
	private final Interpolator closeInterpolator = new DecelerateInterpolator();
	private final Interpolator openInterpolator = new DecelerateInterpolator();
	private final int touchSlop;
	private float downX, downY;
	/**
	 * Row under the last down event, or null when that row is not a SwipeMenuLayout.
	 */
	private SwipeMenuLayout touchedLayout;
	/**
	 * Row this list opened last; smoothCloseMenu closes it and clears it.
	 */
	private SwipeMenuLayout openLayout;
	private boolean swiping;

	public SwipeMenuExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public Interpolator getCloseInterpolator() {
		return closeInterpolator;
	}

	public Interpolator getOpenInterpolator() {
		return openInterpolator;
	}

	public void smoothCloseMenu() {
		if (openLayout != null) {
			openLayout.closeMenu();
			openLayout = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true once a swipe starts takes the gesture away from the child row, which then
		// gets a cancel.
		return isSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isSwipe(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** 记录按下的项；横向左滑超过阈值时打开它的菜单（并关掉已打开的） */
	private boolean isSwipe(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			int position = pointToPosition((int) downX, (int) downY);
			// pointToPosition gives an adapter position, and subtracting the first visible
			// position turns it into a child index.
			View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			touchedLayout = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// With a touch slop of 16, a move of dx = -30, dy = 10 starts a swipe; dx = +30, or dx
			// = -30 with dy = 40, does not. swiping then stays true until the next down.
			if (!swiping && touchedLayout != null && -dx > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				// When the touched row is already the open one, it is not closed and reopened.
				if (openLayout != touchedLayout) {
					smoothCloseMenu();
				}
				touchedLayout.openMenu();
				openLayout = touchedLayout;
			}
			return swiping;
		default:
			return swiping;
		}
	}
}
