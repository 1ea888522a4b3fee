/*
 * Shows received gifts as list rows, one per GiftRecvInfo, with its image, name and formatted
 * count. setReceives replaces the adapter's own copy of the data and redraws. getView reads rows
 * by position and reuses inflated rows through a ViewHolder kept as the view's tag.
 */
package com.bellarix.UI.ui.gift.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevan.base.util.ImageOptions;
import com.bellarix.UI.server.bean.gift.GiftRecvInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import java.util.ArrayList;

public class GiftReceiveAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Owned by the adapter and refilled in place by setReceives, so it is never null and the
	 * caller's list is never kept.
	 */
	private ArrayList<GiftRecvInfo> receives;
	private Context context;

	public GiftReceiveAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		receives = new ArrayList<GiftRecvInfo>();
	}

	@Override
	public int getCount() {
		return receives.size();
	}

	/**
	 * Copies instead of keeping the argument, so later changes to the caller's list do not show
	 * until this runs again; a null argument makes addAll throw.
	 */
	public void setReceives(ArrayList<GiftRecvInfo> list) {
		this.receives.clear();
		this.receives.addAll(list);
		notifyDataSetChanged();
	}

	public GiftRecvInfo getReceive(int pos) {
		return receives.get(pos);
	}

	@Override
	public Object getItem(int position) {
		return getReceive(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_gift_receive_count, parent, false);
			holder.logo = (ImageView) convertView.findViewById(R.id.gift_logo);
			holder.nameText = (TextView) convertView.findViewById(R.id.gift_name);
			holder.receiveCountText = (TextView) convertView.findViewById(R.id.receive);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GiftRecvInfo info = getReceive(position);
		ImageLoader.getInstance().displayImage(info.imgurl, holder.logo, ImageOptions.defaultOptions);
		holder.nameText.setText(info.giftname);
		// The count is formatted into the string resource and the result is parsed as HTML, so
		// markup in that resource is drawn as styled text.
		holder.receiveCountText.setText(Html.fromHtml(context.getString(R.string.gift_recive_count_each, info.giftcount)));
		return convertView;
	}

	public class ViewHolder {
		ImageView logo;
		TextView nameText;
		TextView receiveCountText;
	}
}
