/*
 * RelativeLayout that passes each size change, with new and old width and height, to one optional
 * listener after the superclass has handled it.
 */
package com.seldevan.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 尺寸变化（如软键盘弹出、收起）时通知监听者
 */
public class ResizeRelativeLayout extends RelativeLayout {
	public interface OnResizeRelativeListener {
		void onResize(int w, int h, int oldw, int oldh);
	}

	private OnResizeRelativeListener listener;

	public ResizeRelativeLayout(Context context) {
		super(context);
	}

	public ResizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeRelativeListener(OnResizeRelativeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			// On the first layout after being attached, oldw and oldh are 0.
			listener.onResize(w, h, oldw, oldh);
		}
	}
}
