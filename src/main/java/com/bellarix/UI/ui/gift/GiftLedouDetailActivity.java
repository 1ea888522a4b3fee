/*
 * Lists the user's ledou history. onCreate builds the list and a LoadingView, then loadData
 * requests the history through GiftApi and moves the view to loading, then fail, empty or content.
 * The reload and empty-action buttons run loadData again. The adapter keeps its own copy of the
 * rows and replaces all of them on each non-empty response.
 */
package com.bellarix.UI.ui.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.LoadingView;
import com.seldevan.base.util.TimeUtil;
import com.bellarix.UI.server.GiftApi;
import com.bellarix.UI.server.bean.gift.GiftLedouHistoryRecvPackage;
import com.bellarix.UI.server.bean.gift.GiftLedouHistorySendPackage;
import com.bellarix.UI.server.bean.gift.LedouHistory;
import com.bellarix.UI.R;

import java.util.ArrayList;

/**
 * 乐豆明细
 */
public class GiftLedouDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ListView listView;
	private LoadingView loadingView;
	private LedouHistoryAdapter adapter;

	public static void start(Context context) {
		Intent intent = new Intent(context, GiftLedouDetailActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, the same order PreviewEBookWebActivity uses.
		setContentView(R.layout.activity_ledou_detail);
		super.onCreate(savedInstanceState);

		listView = (ListView) findViewById(R.id.ledou_detail_listView);
		loadingView = new LoadingView(listView, findViewById(R.id.ledou_loading_container), this, this);
		adapter = new LedouHistoryAdapter(this);
		listView.setAdapter(adapter);
		loadData();
	}

	@Override
	protected int getTitleResId() {
		return R.string.ledou_detail_title;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Either button retries the whole request from the loading state.
		if (viewId == R.id.btn_reload || viewId == R.id.empty_action) {
			loadData();
		}
	}

	private void loadData() {
		loadingView.setState(LoadingView.STATE_LOADING);
		GiftApi.getLedouHistory(new GiftLedouHistorySendPackage(), new ResponseListener<GiftLedouHistoryRecvPackage>() {
			@Override
			public void onResponse(GiftLedouHistoryRecvPackage result, XltError error) {
				// An error wins even if a result came back; a null result, null list or empty list
				// all show the empty state.
				if (error != null) {
					loadingView.setState(LoadingView.STATE_FAIL);
				} else if (result != null && result.arr != null && result.arr.size() > 0) {
					// Rows change only on a non-empty response; on fail or empty the previous rows
					// stay in the adapter.
					adapter.setItems(result.arr);
					loadingView.setState(LoadingView.STATE_CONTENT);
				} else {
					loadingView.setState(LoadingView.STATE_EMPTY);
				}
			}
		});
	}

	private class LedouHistoryAdapter extends BaseAdapter {
		private final ArrayList<LedouHistory> items = new ArrayList<LedouHistory>();
		private final LayoutInflater inflater;

		public LedouHistoryAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setItems(ArrayList<LedouHistory> list) {
			// Rows are copied, so later changes to the response list do not alter what is shown.
			items.clear();
			items.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up once per inflated row and cached in its tag; recycled rows
			// reuse the holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_item_ledou_history_detail, parent, false);
				holder = new ViewHolder();
				holder.numberView = (TextView) convertView.findViewById(R.id.ledou_detail_TextView_number);
				holder.timeView = (TextView) convertView.findViewById(R.id.ledou_detail_TextView_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LedouHistory item = items.get(position);
			holder.numberView.setText(item.desc);
			// dateline is in seconds and is passed to TimeUtil unchanged.
			holder.timeView.setText(TimeUtil.formatTime(GiftLedouDetailActivity.this, item.dateline));
			return convertView;
		}
	}

	static class ViewHolder {
		TextView numberView;
		TextView timeView;
	}
}
