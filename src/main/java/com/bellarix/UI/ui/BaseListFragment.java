/*
 * Base fragment for pull-to-refresh lists with a footer that switches between a loading panel and
 * a loaded panel. onCreateView inflates the list layout and the footer, with both panels hidden.
 * onViewCreated then wires the refresh widget, calls showLoading, builds the subclass adapter
 * through createAdapter, and attaches the footer and adapter. The private listener classes send
 * pull-down, pull-up and last-item-visible callbacks to the overridable onRefresh, onLoadMore and
 * onLoadNextPage hooks. onCreateView must run first, because onViewCreated adds the footer it
 * inflated.
 */
package com.bellarix.UI.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellarix.UI.R;

public abstract class BaseListFragment extends BaseEmptyFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Page counter: onRefresh resets it to 0 and onLoadMore sets it to 1, so subclasses that
	 * override these should call super to keep that reset.
	 */
	public int pageIndex;

	protected PullToRefreshListView refreshListView;

	protected ListView listView;
	protected View footerView;
	protected LinearLayout loadingFooter;
	protected LinearLayout loadedFooter;
	protected BaseAdapter adapter;
	protected boolean loading;

	/**
	 * Footer state codes for setFooterState; only stateLoading and stateLoaded change the footer,
	 * so the other two leave it as it is.
	 */
	protected final int stateIdle = 0;
	protected final int stateRefreshing = 1;
	protected final int stateLoading = 10;
	protected final int stateLoaded = 11;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_feeds_list, container,
				false);

		// Inflated without a parent so it can be attached later with addFooterView; hiding both
		// panels means the footer shows nothing until setFooterState is called.
		footerView = inflater.inflate(R.layout.global_footer_view, null);
		loadedFooter = (LinearLayout) footerView
				.findViewById(R.id.footer_loaded);
		loadingFooter = (LinearLayout) footerView
				.findViewById(R.id.footer_loading);

		loadedFooter.setVisibility(View.GONE);
		loadingFooter.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		// The mode comes from the getRefreshMode hook, which defaults to BOTH, so both pull
		// directions are active unless a subclass overrides it.
		refreshListView.setMode(getRefreshMode());
		refreshListView.setOnRefreshListener(new RefreshListener());
		refreshListView.setOnLastItemVisibleListener(new LastItemVisibleListener());


		refreshListView.getLoadingLayoutProxy()
				.setLoadingDrawable(getActivity().getResources().getDrawable(
						R.drawable.anim_loading_small));

		listView = refreshListView.getRefreshableView();

		showLoading();
		adapter = createAdapter();

		// The footer is added before setAdapter because older Android versions reject
		// addFooterView once an adapter is set.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);

		if (isItemClickEnabled()) {
			listView.setOnItemClickListener(this);
		}
	}

	// Hook called before the adapter is created.
	protected void showLoading() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// With the default isAutoRefresh of true, the refresh list is handed to the inherited
		// wrapContentView once the activity exists.
		if (isAutoRefresh()) {
			wrapContentView(refreshListView);
		}
	}

	protected boolean isAutoRefresh() {
		return true;
	}

	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.BOTH;
	}

	protected void setRefreshMode(PullToRefreshBase.Mode mode) {
		// Calls made before onViewCreated, or with a null mode, are ignored instead of failing.
		if (refreshListView == null || mode == null) {
			return;
		}

		refreshListView.setMode(mode);
	}

	protected void onLoadMore() {
		pageIndex = 1;
	}

	protected boolean isLoadingEnabled() {
		return false;
	}

	protected void onRefresh() {
		pageIndex = 0;
	}

	protected boolean isItemClickEnabled() {
		return true;
	}

	protected boolean isFooterEnabled() {
		return false;
	}

	protected void onItemClicked(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	protected void onLoadNextPage() {

	}

	protected abstract BaseAdapter createAdapter();

	/**
	 * Does nothing before the views exist; any state other than stateLoading or stateLoaded keeps
	 * the current panel visibility.
	 */
	protected void setFooterState(int state) {
		if (listView == null || footerView == null) {
			return;
		}

		if (state == stateLoading) {
			loadingFooter.setVisibility(View.VISIBLE);
			loadedFooter.setVisibility(View.GONE);
		} else if (state == stateLoaded) {
			loadingFooter.setVisibility(View.GONE);
			loadedFooter.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * OnRefreshListener2 gives a separate callback for each pull direction: pulling down maps to
	 * onRefresh and pulling up maps to onLoadMore.
	 */
	private class RefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			onRefresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			onLoadMore();
		}
	}

	private class LastItemVisibleListener implements PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onLastItemVisible() {
			onLoadNextPage();
		}

	}
}
