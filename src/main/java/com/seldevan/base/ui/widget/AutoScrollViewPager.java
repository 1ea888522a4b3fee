/*
 * ViewPager that pages forward on a timer and wraps around to the first page. A single Runnable on
 * a main-looper Handler does one step and reposts itself while isAutoScroll is true.
 * startAutoScroll and stopAutoScroll add and remove that chain. A touch that interrupts auto
 * scrolling sets stoppedByTouch so that lifting the finger restarts it, and detaching from the
 * window removes any pending step.
 */
package com.seldevan.base.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的 ViewPager：每隔 interval 毫秒翻到下一页，最后一页之后回到第一页；手指按下时暂停
 */
public class AutoScrollViewPager extends ViewPager {
	public static final long DEFAULT_INTERVAL = 1500;

	private long interval = DEFAULT_INTERVAL;
	private boolean isAutoScroll = false;
	/**
	 * Set only when a touch stopped scrolling, so a pager stopped by code stays stopped after a
	 * touch.
	 */
	private boolean stoppedByTouch = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			// Guards against a step already queued when stopAutoScroll ran.
			if (!isAutoScroll) {
				return;
			}
			scrollOnce();
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		// Removing first prevents two chains running at once, which would make pages turn twice
		// per interval.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeCallbacks(scrollTask);
	}

	public boolean getIsAutoScroll() {
		return isAutoScroll;
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// With 0 or 1 pages nothing moves, but the task keeps rescheduling itself.
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= count) {
			// The wrap jumps without animation. With 3 pages the sequence is 0, 1, 2, 0.
			setCurrentItem(0, false);
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// Only stops when auto scrolling is on.
		if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
			stoppedByTouch = true;
			stopAutoScroll();
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
			stoppedByTouch = false;
			startAutoScroll();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// isAutoScroll stays true after detaching, but re-attaching does not restart the chain;
		// startAutoScroll must be called again.
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
