/*
 * Switches a content area between states by toggling the visibility of the content view and of the
 * parts of a shared load layout. The constructor reuses the container as that layout when it
 * already holds the fail view; otherwise it inflates the layout and appends it to the container.
 * After that, setState alone drives all visibility from one state code.
 */
package com.seldevan.base.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldevan.base.R;

/**
 * 内容区的加载状态：1 无数据，2 加载失败，3 显示内容，4 加载中（其他值：都不显示）。
 * container 是 global_load_view 本身，或要放入它的容器（只切换放入的那层）；重新加载和空白处的点击交给 listener
 */
public class LoadingView {
	public static final int STATE_EMPTY = 1;
	public static final int STATE_FAIL = 2;
	public static final int STATE_CONTENT = 3;
	public static final int STATE_LOADING = 4;

	private final View content;
	private final View loadView;
	private final View failView;
	private final View emptyView;
	private final View loadingView;

	public LoadingView(View content, View container, Object host, View.OnClickListener listener) {
		this.content = content;
		// When the fail view is absent, the container must be a ViewGroup, or the cast fails.
		if (container.findViewById(R.id.load_fail_view) == null) {
			loadView = LayoutInflater.from(container.getContext()).inflate(R.layout.global_load_view, (ViewGroup) container, false);
			((ViewGroup) container).addView(loadView);
		} else {
			loadView = container;
		}
		// Looked up through the container, which now also holds any inflated layout, so both
		// branches find the same ids.
		failView = container.findViewById(R.id.load_fail_view);
		emptyView = container.findViewById(R.id.content_empty_view);
		loadingView = container.findViewById(R.id.loading_view);
		container.findViewById(R.id.btn_reload).setOnClickListener(listener);
		container.findViewById(R.id.empty_action).setOnClickListener(listener);
	}

	public void setState(int state) {
		if (content != null) {
			content.setVisibility(state == STATE_CONTENT ? View.VISIBLE : View.GONE);
		}
		// A state outside 1 to 4, e.g. 0, hides the content and the whole load layout.
		loadView.setVisibility(state == STATE_EMPTY || state == STATE_FAIL || state == STATE_LOADING
				? View.VISIBLE : View.GONE);
		emptyView.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
		failView.setVisibility(state == STATE_FAIL ? View.VISIBLE : View.GONE);
		loadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
	}
}
