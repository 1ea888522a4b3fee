/*
 * Shows who sent a given gift to the user, one row per sender, for the gift id passed in the
 * launching intent. loadDetails asks GiftApi for the records and either fills the adapter or
 * switches the screen to its fail or empty state through setState. Each row's avatar and name
 * carry the sender's uid as a tag, and the activity's own onClick reads that tag to open the
 * sender's profile. The adapter keeps its own list, which setData replaces on each successful
 * load.
 */
package com.bellarix.UI.ui.gift;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseEmptyActivity;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.TimeUtil;
import com.bellarix.UI.server.GiftApi;
import com.bellarix.UI.server.bean.gift.GiftRecvDetail;
import com.bellarix.UI.server.bean.gift.RspListGiftReceiveDetail;
import com.bellarix.UI.ui.mine.ShowPersonalInfoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import java.util.ArrayList;

/**
 * 收到礼品的列表(别人送我的礼物)
 */
public class GiftListReceiveDetailActivity extends BaseEmptyActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Intent extra key written by start and read in onCreate, where a missing value falls back to
	 * 0.
	 */
	public static final String EXTRA_GIFT_ID = "key_gift_id";

	private ListView giftListView;
	private ReceiveDetailAdapter adapter;
	private int giftId;

	/**
	 * Only ids above zero launch the screen, so a call with 0 or a negative id does nothing.
	 */
	public static void start(Context context, int giftId) {
		if (giftId > 0) {
			Intent intent = new Intent(context, GiftListReceiveDetailActivity.class);
			intent.putExtra(EXTRA_GIFT_ID, giftId);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gift_receive_detail);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			giftId = intent.getIntExtra(EXTRA_GIFT_ID, 0);
		}

		if (giftId <= 0) {
			finish();
		}

		initListView();
		loadDetails();
	}

	/**
	 * Retrying repeats the same request for the giftId read in onCreate.
	 */
	@Override
	protected void onReloadClick() {
		super.onReloadClick();
		loadDetails();
	}

	private void initListView() {
		giftListView = (ListView) findViewById(R.id.gift_list);
		giftListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ReceiveDetailAdapter(this, this);
		giftListView.setAdapter(adapter);
		attachView(giftListView);
	}

	private void loadDetails() {
		// The loading state is set on every call, so a reload shows the spinner again even if rows
		// were already shown.
		setState(STATE_LOADING);

		GiftApi.getGiftReceiveDetail(giftId, new ResponseListener<RspListGiftReceiveDetail>() {

			@Override
			public void onResponse(RspListGiftReceiveDetail response, XltError error) {
				// An error always wins; otherwise rows are replaced only by a non-null, non-empty
				// arr, and a null response, null arr or zero-length arr shows the empty state
				// while the adapter keeps whatever rows it had.
				if (error != null) {
					setState(STATE_FAIL);
				} else if (response != null && response.arr != null && response.arr.size() > 0) {
					adapter.setData(response.arr);
					setState(STATE_CONTENT);
				} else {
					setState(STATE_EMPTY);
				}
			}
		});
	}

	@Override
	protected int getTitleResId() {
		return R.string.gift_recive_record;
	}

	@Override
	public void onClick(View v) {
		// Only the avatar and name views get this activity as their listener (in getView), and
		// both carry the sender uid as a tag, which the cast here expects to be a Long.
		int id = v.getId();
		if (id == R.id.user_logo || id == R.id.user_name) {
			ShowPersonalInfoActivity.start(this, (Long) v.getTag());
		}
	}

	/** 送礼明细（头像、名字点开送礼人的资料） */
	static class ReceiveDetailAdapter extends BaseAdapter {

		/**
		 * The adapter's own list; setData copies the given elements into it, so the caller's list
		 * is not held.
		 */
		private ArrayList<GiftRecvDetail> items;
		private Context context;
		private LayoutInflater inflater;
		private View.OnClickListener userClickListener;

		public ReceiveDetailAdapter(Context context, View.OnClickListener userClickListener) {
			this.context = context;
			this.userClickListener = userClickListener;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = new ArrayList<GiftRecvDetail>();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Clearing first makes each call a full replacement, not an append; the caller passes only
		 * a non-null list, since addAll throws on null.
		 */
		public void setData(ArrayList<GiftRecvDetail> items) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return getDetail(position);
		}

		public GiftRecvDetail getDetail(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; records carry no id used here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReceiveDetailViewHolder holder;
			if (convertView == null) {
				holder = new ReceiveDetailViewHolder();
				convertView = inflater.inflate(R.layout.item_feeds_gift_detail, parent, false);

				holder.userLogo = (ImageView) convertView.findViewById(R.id.user_logo);
				holder.userName = (TextView) convertView.findViewById(R.id.user_name);
				holder.publishTime = (TextView) convertView.findViewById(R.id.publish_time);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				holder.logo = (ImageView) convertView.findViewById(R.id.logo);
				holder.userLogo.setOnClickListener(userClickListener);
				holder.userName.setOnClickListener(userClickListener);
				convertView.setTag(holder);
			} else {
				holder = (ReceiveDetailViewHolder) convertView.getTag();
			}

			GiftRecvDetail detail = getDetail(position);
			ImageLoader.getInstance().displayImage(detail.imgurl, holder.logo, ImageOptions.defaultOptions);
			ImageLoader.getInstance().displayImage(detail.fbztx, holder.userLogo, ImageOptions.avatar);
			holder.userName.setText(detail.getFullGxName());
			// The formatted string goes through Html.fromHtml, so markup in the string resource is
			// rendered, with the gift count and gift name filled in as its two arguments.
			holder.info.setText(Html.fromHtml(context.getString(R.string.gift_send_count_num, detail.giftcount, detail.giftname)));
			holder.publishTime.setText(TimeUtil.formatTime(context, detail.dateline));

			// The uid tags are reset on every bind because a recycled row may have shown a
			// different sender before.
			holder.userLogo.setTag(detail.uid);
			holder.userName.setTag(detail.uid);

			return convertView;
		}
	}

	static class ReceiveDetailViewHolder {
		ImageView userLogo;
		TextView userName;
		ImageView logo;
		TextView publishTime;
		TextView info;
	}

	/**
	 * The list has no item click listener set in this class, so rows react only through the avatar
	 * and name listeners.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
