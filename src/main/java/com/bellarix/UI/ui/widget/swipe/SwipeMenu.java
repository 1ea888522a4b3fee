/*
 * Holds an ordered, growable list of menu buttons plus the Context they were built with;
 * getMenuItems returns the live list, so changes made through it show up here.
 */
package com.bellarix.UI.ui.widget.swipe;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表项左滑后露出的菜单
 */
public class SwipeMenu {
	private final Context context;
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public void clear() {
		items.clear();
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
