/*
 * Lays a row's content view and its SwipeMenuView side by side, with the menu hidden until
 * openMenu is called. isOpen reads the state straight from the menu's visibility.
 */
package com.bellarix.UI.ui.widget.swipe;

import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

/**
 * 列表项与其滑动菜单：左滑打开后菜单显示在内容右侧，关闭后隐藏
 */
public class SwipeMenuLayout extends LinearLayout {
	private final View contentView;
	private final SwipeMenuView menuView;

	public SwipeMenuLayout(View contentView, SwipeMenuView menuView, Interpolator closeInterpolator,
			Interpolator openInterpolator) {
		super(contentView.getContext());
		this.contentView = contentView;
		this.menuView = menuView;
		setOrientation(HORIZONTAL);
		// Zero width with weight 1 lets the content take whatever width the menu leaves, so it
		// shrinks when the menu appears.
		addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		menuView.setVisibility(GONE);
	}

	public View getContentView() {
		return contentView;
	}

	public SwipeMenuView getMenuView() {
		return menuView;
	}

	public boolean isOpen() {
		return menuView.getVisibility() == VISIBLE;
	}

	public void openMenu() {
		// A menu without buttons is never shown, so isOpen stays false for it.
		if (menuView.getChildCount() > 0) {
			menuView.setVisibility(VISIBLE);
		}
	}

	public void closeMenu() {
		menuView.setVisibility(GONE);
	}
}
