/*
 * A ViewPager whose lock flag stops every paging gesture, and which treats an
 * IllegalArgumentException from the base intercept logic as "not intercepted", so the touch stays
 * with the child view.
 */
package com.bellarix.UI.ui.feeds.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放大的图片里多指操作时，ViewPager 会抛出 IllegalArgumentException（pointerIndex out of range），这里吞掉；
 * 锁定后不再左右翻页
 */
public class HackyViewPager extends ViewPager {

	/**
	 * False from both constructors; only setLocked changes it.
	 */
	private boolean isLocked;

	public HackyViewPager(Context context) {
		super(context);
		isLocked = false;
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		isLocked = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isLocked) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When locked, super is never called, so the pager neither scrolls nor consumes the event.
		return !isLocked && super.onTouchEvent(event);
	}

	public boolean isLocked() {
		return isLocked;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}
}
