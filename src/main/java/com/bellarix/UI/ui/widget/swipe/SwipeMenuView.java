/*
 * Turns each SwipeMenuItem of a SwipeMenu into a centred text button, laid out left to right in
 * list order with the item's width, text style and background. A click reports the menu and the
 * button's index to whichever listener is set at that moment. The row position is only stored for
 * callers through setPosition and getPosition.
 */
package com.bellarix.UI.ui.widget.swipe;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * 滑动菜单的按钮条：点击按钮交给 OnSwipeItemClickListener（菜单、按钮序号）
 */
public class SwipeMenuView extends LinearLayout {
	public interface OnSwipeItemClickListener {
		void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
	}

	private final SwipeMenu menu;
	private OnSwipeItemClickListener listener;
	private int position;

	public SwipeMenuView(final SwipeMenu menu, ListView listView) {
		super(menu.getContext());
		this.menu = menu;
		setOrientation(HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			TextView button = new TextView(getContext());
			button.setGravity(Gravity.CENTER);
			button.setText(item.title);
			button.setTextSize(item.titleSize);
			button.setTextColor(item.titleColor);
			button.setBackgroundDrawable(item.background);
			// A final local lets each anonymous handler capture its own index.
			final int index = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it may be set after construction;
					// with none, clicks do nothing.
					if (listener != null) {
						listener.onItemClick(SwipeMenuView.this, menu, index);
					}
				}
			});
			addView(button, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
		}
	}

	public void setOnSwipeItemClickListener(OnSwipeItemClickListener listener) {
		this.listener = listener;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
