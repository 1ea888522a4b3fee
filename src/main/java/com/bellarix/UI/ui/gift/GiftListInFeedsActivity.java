package com.bellarix.UI.ui.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.TimeUtil;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.gift.GiftRecvDetail;
import com.bellarix.UI.ui.mine.ShowPersonalInfoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import java.util.ArrayList;

/**
 * 一条动态收到的礼物列表
 */
public class GiftListInFeedsActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final String EXTRA_FEEDS = "key_feeds";

	private GiftAdapter adapter;

	public static void start(Context context, Feeds feeds) {
		if (feeds != null) {
			Intent intent = new Intent(context, GiftListInFeedsActivity.class);
			intent.putExtra(EXTRA_FEEDS, feeds);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gift_receive_detail);
		super.onCreate(savedInstanceState);

		Feeds feeds = getIntent().getParcelableExtra(EXTRA_FEEDS);
		if (feeds == null) {
			finish();
			return;
		}

		ListView listView = (ListView) findViewById(R.id.gift_list);
		adapter = new GiftAdapter(this);
		listView.setAdapter(adapter);
		if (feeds.giftdata != null) {
			adapter.setData(feeds.giftdata);
		}
	}

	@Override
	protected int getTitleResId() {
		return R.string.gift_recive_record;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if ((id == R.id.user_logo || id == R.id.user_name) && v.getTag() instanceof Long) {
			ShowPersonalInfoActivity.start(this, (Long) v.getTag());
		}
	}

	private class GiftAdapter extends BaseAdapter {
		private final ArrayList<GiftRecvDetail> items = new ArrayList<GiftRecvDetail>();
		private final LayoutInflater inflater;

		public GiftAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setData(ArrayList<GiftRecvDetail> list) {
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_feeds_gift_detail, parent, false);
				holder = new ViewHolder();
				holder.userLogo = (ImageView) convertView.findViewById(R.id.user_logo);
				holder.userName = (TextView) convertView.findViewById(R.id.user_name);
				holder.publishTime = (TextView) convertView.findViewById(R.id.publish_time);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				holder.logo = (ImageView) convertView.findViewById(R.id.logo);
				holder.userLogo.setOnClickListener(GiftListInFeedsActivity.this);
				holder.userName.setOnClickListener(GiftListInFeedsActivity.this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			GiftRecvDetail detail = items.get(position);
			ImageLoader.getInstance().displayImage(detail.imgurl, holder.logo, ImageOptions.defaultOptions);
			ImageLoader.getInstance().displayImage(detail.fbztx, holder.userLogo, ImageOptions.avatar);
			holder.userName.setText(detail.getFullGxName());
			holder.info.setText(Html.fromHtml(getString(R.string.gift_send_count_num, detail.giftcount, detail.giftname)));
			holder.publishTime.setText(TimeUtil.formatTime(GiftListInFeedsActivity.this, detail.dateline));
			holder.userLogo.setTag(detail.uid);
			holder.userName.setTag(detail.uid);
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView userLogo;
		TextView userName;
		ImageView logo;
		TextView publishTime;
		TextView info;
	}
}
