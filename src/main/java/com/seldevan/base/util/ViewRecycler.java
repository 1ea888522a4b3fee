/*
 * Pool of detached page views, with one SparseArray per view type keyed by position. getScrapView
 * prefers the view saved at the same position and otherwise takes any view of that type.
 * scrapActiveViews rekeys each pool to at most three views under negative keys, so no position
 * matches them. setViewTypeCount discards all saved views.
 */
package com.seldevan.base.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 翻页视图的回收站：移出的页面视图按类型、位置保存，创建新页面时优先复用
 */
public class ViewRecycler {
	// 每种类型最多保留的废弃视图数
	private static final int MAX_SCRAP = 3;

	private SparseArray<View>[] scrapViews;
	private int viewTypeCount;

	public ViewRecycler() {
		setViewTypeCount(1);
	}

	@SuppressWarnings("unchecked")
	public void setViewTypeCount(int viewTypeCount) {
		if (viewTypeCount < 1) {
			throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
		}
		SparseArray<View>[] heaps = new SparseArray[viewTypeCount];
		for (int i = 0; i < viewTypeCount; i++) {
			heaps[i] = new SparseArray<View>();
		}
		this.viewTypeCount = viewTypeCount;
		this.scrapViews = heaps;
	}

	/**
	 * 取一个可复用的视图：先找同一位置的，再取任意一个；没有时返回 null
	 */
	public View getScrapView(int position, int viewType) {
		if (viewType < 0 || viewType >= viewTypeCount) {
			return null;
		}
		SparseArray<View> heap = scrapViews[viewType];
		int size = heap.size();
		if (size == 0) {
			return null;
		}
		View view = heap.get(position);
		if (view != null) {
			heap.remove(position);
			return view;
		}
		// With no match, the entry with the highest key is taken, e.g. position 7 before position
		// 2.
		int last = size - 1;
		view = heap.valueAt(last);
		heap.removeAt(last);
		return view;
	}

	/**
	 * 保存移出的视图
	 */
	public void addScrapView(View scrap, int position, int viewType) {
		if (scrap == null || viewType < 0 || viewType >= viewTypeCount) {
			return;
		}
		// put replaces any view already stored for this position and type.
		scrapViews[viewType].put(position, scrap);
	}

	/**
	 * 数据变化时调用：保存的视图不再对应原来的位置，只按类型留下最多 MAX_SCRAP 个
	 */
	public void scrapActiveViews() {
		for (int type = 0; type < viewTypeCount; type++) {
			SparseArray<View> heap = scrapViews[type];
			SparseArray<View> kept = new SparseArray<View>();
			// Views with the lowest keys are kept, e.g. positions 0, 4, 9 and 12 keep 0, 4 and 9.
			int count = Math.min(heap.size(), MAX_SCRAP);
			for (int i = 0; i < count; i++) {
				// 以负数为键，避免与真实位置重合
				kept.put(-1 - i, heap.valueAt(i));
			}
			scrapViews[type] = kept;
		}
	}
}
