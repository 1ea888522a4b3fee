/*
 * Routes each touch event by what lies under the finger. A hit on a cell goes to the item listener
 * with the cell position and masked action; a miss goes to the invalid-position listener. When the
 * matching listener is unset, GridView's own handling runs, and the returned boolean decides
 * whether the grid keeps getting the gesture.
 */
package com.seldevan.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * 动态中的图片格子：触摸到格子时交给 OnTouchItemListener，触到空白处交给 OnTouchInvalidPositionListener
 */
public class OptimizeGridView extends GridView {
	public interface OnTouchItemListener {
		/**
		 * view 为本控件（数据在它的 tag 中）
		 *
		 * @return 是否继续接收这次触摸的后续事件
		 */
		boolean onTouchItem(View view, int position, int action);
	}

	public interface OnTouchInvalidPositionListener {
		/**
		 * @return 是否由格子处理这次触摸
		 */
		boolean onTouchInvalidPosition(int action);
	}

	/**
	 * 空白处的触摸不处理，交给上层（如列表项的点击）
	 */
	public static final OnTouchInvalidPositionListener DEFAULT_INVALID_POSITION_LISTENER = new OnTouchInvalidPositionListener() {
		@Override
		public boolean onTouchInvalidPosition(int action) {
			// Returning false on ACTION_DOWN makes the grid decline the gesture, so the touch
			// passes to the parent.
			return false;
		}
	};

	private OnTouchItemListener touchItemListener;
	private OnTouchInvalidPositionListener invalidPositionListener;

	public OptimizeGridView(Context context) {
		super(context);
	}

	public OptimizeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchItemListener(OnTouchItemListener listener) {
		this.touchItemListener = listener;
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		this.invalidPositionListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The position is recomputed for every event, so a finger dragged off a cell mid-gesture
		// switches to the invalid-position path.
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		if (position == INVALID_POSITION) {
			return invalidPositionListener != null ? invalidPositionListener.onTouchInvalidPosition(ev.getActionMasked())
					: super.onTouchEvent(ev);
		}
		if (touchItemListener != null) {
			return touchItemListener.onTouchItem(this, position, ev.getActionMasked());
		}
		return super.onTouchEvent(ev);
	}
}
