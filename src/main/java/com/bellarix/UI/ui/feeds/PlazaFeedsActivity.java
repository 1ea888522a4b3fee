/*
 * Displays a list of DiscoverData entries handed over by the caller through start, under an
 * optional title, without loading anything itself. The pull-to-refresh list is kept but with
 * pulling disabled, and DiscoverAdapter shows one name per row. Tapping an entry with a
 * non-negative id opens PlazaFeedsListActivity with that entry's id, name and allowpublish flag.
 */
package com.bellarix.UI.ui.feeds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.base.ui.BaseFragmentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellarix.UI.server.bean.feeds.DiscoverData;
import com.bellarix.UI.R;

import java.util.ArrayList;

public class PlazaFeedsActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

	PullToRefreshListView pullRefreshList;
	ListView listView;

	DiscoverAdapter adapter;
	ArrayList<DiscoverData> feeds;

	/**
	 * The entries travel as a parcelable list extra, which requires DiscoverData to be Parcelable;
	 * the title may be null or empty.
	 */
	public static void start(Context context, String title, ArrayList<DiscoverData> feeds) {
		Intent intent = new Intent(context, PlazaFeedsActivity.class);
		intent.putExtra("title", title);
		intent.putParcelableArrayListExtra("data", feeds);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_discover);
		initActionBar();

		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// With the mode disabled, pull gestures cannot start a refresh.
		pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = pullRefreshList.getRefreshableView();
		adapter = new DiscoverAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			feeds = intent.getParcelableArrayListExtra("data");
			String title = intent.getStringExtra("title");
			// The passed title replaces the default from getTitleResId only when it is non-empty
			// and titleView exists.
			if (titleView != null && !TextUtils.isEmpty(title)) {
				titleView.setText(title);
			}
		}

		// finish does not end onCreate, so showFeeds still runs; setItems then leaves the adapter
		// empty for a null list.
		if (feeds == null) {
			finish();
		}
		showFeeds();
	}

	@Override
	protected int getTitleResId() {
		return R.string.main_menu_plaza;
	}

	@Override
	protected int getRightImageResId() {
		return 0;
	}

	@Override
	protected void onBackClick() {
		finish();
	}

	protected void showFeeds() {
		// onRefreshComplete is posted to run one second later on the list view, while the items
		// are set at once.
		pullRefreshList.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefreshList.onRefreshComplete();
            }
        }, 1000);
		adapter.setItems(feeds);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DiscoverData discoverData = (DiscoverData) parent.getAdapter().getItem(position);
		if (discoverData != null){
			// Entries with a negative id are ignored on tap.
			if(discoverData.id >= 0){
				// 跳转
				PlazaFeedsListActivity.start(this, discoverData.id, discoverData.name, discoverData.allowpublish);
			}
		}
	}

	private class DiscoverAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		ArrayList<DiscoverData> items;

		public DiscoverAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			items = new ArrayList<DiscoverData>();
		}

		/**
		 * Clears first so the adapter holds only the new entries; the caller's list itself is not
		 * kept, only its elements.
		 */
		public void setItems(ArrayList<DiscoverData> items) {
			this.items.clear();
			if (items != null && items.size() > 0) {
				this.items.addAll(items);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public DiscoverData getDiscover(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return getDiscover(position);
		}

		/**
		 * Rows are recycled through the holder in the view tag, and only the entry's name is
		 * shown.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DiscoverViewHolder holder;
			if (convertView == null) {
				holder = new DiscoverViewHolder();
				convertView = inflater.inflate(R.layout.item_fragment_discover, parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (DiscoverViewHolder) convertView.getTag();
			}
			DiscoverData discoverData = getDiscover(position);
			holder.name.setText(discoverData.name);
			return convertView;
		}
	}

	static class DiscoverViewHolder {
		TextView name;
	}
}
