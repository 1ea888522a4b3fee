/*
 * Shows the user's points-exchange history as a list. On creation it connects a ListView to the
 * inner adapter and a LoadingView, then requests the history through GiftApi. The response
 * callback moves the LoadingView between loading, content, empty and fail states and passes the
 * returned array to the adapter. The adapter renders each entry's description with every digit
 * colored red, plus a formatted timestamp. Reload and empty-action clicks re-run the same request.
 */
package com.bellarix.UI.ui.gift;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.base.XltbgApplication;
import com.seldevan.base.ui.widget.LoadingView;
import com.seldevan.base.util.ToastHelper;
import com.seldevan.base.util.TimeUtil;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.server.GiftApi;
import com.bellarix.UI.server.bean.gift.GiftJifenHistoryRecvPackage;
import com.bellarix.UI.server.bean.gift.GiftJifenHistorySendPackage;
import com.bellarix.UI.server.bean.gift.JifenHistory;
import com.bellarix.UI.R;

import java.util.ArrayList;

public class GiftChangDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	JifenHistoryAdapter adapter;
	ListView listView = null;
	private LoadingView loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_jifen_detail);
		super.onCreate(savedInstanceState);
		initViews();
		loadData();
	}

	void initViews() {
		listView = (ListView) findViewById(R.id.jifen_detail_listView);
		View loadView = findViewById(R.id.jifen_loading_container);
		// The activity is passed as the click listener, so the LoadingView's reload and
		// empty-action buttons call back into onClick.
		loadingView = new LoadingView(listView, loadView, this, this);
		adapter = new JifenHistoryAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The failure-state reload button and the empty-state action both repeat the same request;
		// any other id is ignored.
		if (viewId == R.id.btn_reload || viewId == R.id.empty_action)
			loadData();
	}

	@Override
	protected void onBackClick() {
		finish();
	}

	@Override
	protected int getTitleResId() {
		return R.string.jifen_detail_title;
	}

	/**
	 * Each digit gets its own one-character red span, so a run such as "50" carries two spans and
	 * every other character keeps the default color. For example, "used 50" gets spans at indices
	 * 5 and 6.
	 */
	public void highlightDigits(String long_sentence, TextView textView) {
		SpannableStringBuilder builder = new SpannableStringBuilder(
				long_sentence);
		for (int i = 0; i < long_sentence.length(); i++) {
			if (Character.isDigit(long_sentence.charAt(i))) {

				ForegroundColorSpan redSpan = new ForegroundColorSpan(
						Color.RED);
				builder.setSpan(redSpan, i, i + 1,
						android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		textView.setText(builder);
	}

	public final class JifenViewHolder {
		public TextView numberView, timeView;
	}

	public void loadData() {
		loadingView.setState(LoadingView.STATE_LOADING);
		GiftJifenHistorySendPackage sendPkg = new GiftJifenHistorySendPackage();
		GiftApi.getJifenHistory(sendPkg, new ResponseListener() {
			public void onResponse(Object arg0, XltError arg1) {
				handleResponse((GiftJifenHistoryRecvPackage) arg0, arg1);
			}

			public void handleResponse(GiftJifenHistoryRecvPackage obj,
					XltError err) {
				// The content state is set first, and the branches below replace it with empty or
				// fail when there is nothing to show.
				loadingView.setState(LoadingView.STATE_CONTENT);
				if (err == null && obj != null) {
					// Emptiness is decided by num, not by the size of arr. A nonzero num hands arr
					// to the adapter.
					if (obj.num != 0) {
						adapter.setItems(obj.arr);
					} else {
						ToastHelper.makeText(XltbgApplication.getContext(), "您还没有积分兑换明细")
								.show();
						loadingView.setState(LoadingView.STATE_EMPTY);
					}
				} else if (err == null)
					loadingView.setState(LoadingView.STATE_EMPTY);
				else
					loadingView.setState(LoadingView.STATE_FAIL);
			}

		});
	}

	class JifenHistoryAdapter extends BaseAdapter {
		ArrayList<JifenHistory> items = null;
		private LayoutInflater inflater;

		public JifenHistoryAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			items = new ArrayList<JifenHistory>();
		}

		@Override
		public int getCount() {
			return (items == null) ? 0 : items.size();
		}

		/**
		 * Clears and refills the adapter's own list instead of keeping the caller's list, then
		 * tells the ListView to redraw.
		 */
		public void setItems(ArrayList<JifenHistory> arrayList) {
			items.clear();
			items.addAll(arrayList);
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Both branches bind the description and time for the current position. A recycled row
		 * only skips inflating the layout and looking up the views, because its holder comes back
		 * from the tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JifenHistory jp = items.get(position);
			JifenViewHolder holder;
			if (convertView == null) {
				holder = new JifenViewHolder();
				convertView = inflater.inflate(
						R.layout.fragment_item_jifen_history_detail, null);
				holder.numberView = (TextView) convertView
						.findViewById(R.id.jifen_detail_TextView_number);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.jifen_detail_TextView_time);
				GiftChangDetailActivity.this.highlightDigits(jp.desc,
						holder.numberView);
				holder.timeView.setText(TimeUtil.formatTime(GiftChangDetailActivity.this,
						jp.dateline));
				convertView.setTag(holder);
			} else {
				holder = (JifenViewHolder) convertView.getTag();
				GiftChangDetailActivity.this.highlightDigits(jp.desc,
						holder.numberView);
				holder.timeView.setText(TimeUtil.formatTime(GiftChangDetailActivity.this,
						jp.dateline));
			}
			return convertView;
		}
	}
}
