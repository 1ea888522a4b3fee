/*
 * Plain holder for one button's look: callers fill it through the setters, and code in the same
 * package reads the package-private fields directly; the constructor does not keep its Context
 * argument.
 */
package com.bellarix.UI.ui.widget.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 滑动菜单的一个按钮
 */
public class SwipeMenuItem {
	Drawable background;
	int width;
	String title;
	int titleSize;
	int titleColor;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}
}
