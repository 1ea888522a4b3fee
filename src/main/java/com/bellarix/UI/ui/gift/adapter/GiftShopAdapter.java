/*
 * Shows gift catalogue entries as rows with image, name and price. setGifts copies the supplied
 * list into the adapter's own list and triggers a redraw. getView inflates a row only when no
 * recycled view is given, caches its child views in a ViewHolder stored as the row's tag, and on
 * reuse only rebinds the data.
 */
package com.bellarix.UI.ui.gift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevan.base.util.ImageOptions;
import com.bellarix.UI.server.bean.gift.GiftInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import java.util.ArrayList;

public class GiftShopAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<GiftInfo> gifts;

	public GiftShopAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		gifts = new ArrayList<GiftInfo>();
	}

	@Override
	public int getCount() {
		return gifts.size();
	}

	public void setGifts(ArrayList<GiftInfo> gifts) {
		this.gifts.clear();
		this.gifts.addAll(gifts);
		notifyDataSetChanged();
	}

	public GiftInfo getGift(int pos) {
		return gifts.get(pos);
	}

	@Override
	public Object getItem(int position) {
		return getGift(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not follow an entry when setGifts reorders or
		// replaces the data.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_gift_shop_detail, parent, false);
			holder.logo = (ImageView) convertView.findViewById(R.id.gift_logo);
			holder.nameText = (TextView) convertView.findViewById(R.id.gift_name);
			holder.selectedIcon = (ImageView) convertView.findViewById(R.id.gift_selected);
			holder.priceText = (TextView) convertView.findViewById(R.id.price);
			holder.douIcon = (TextView) convertView.findViewById(R.id.dou);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Records the position the row now shows; because rows are recycled, this changes on every
		// bind.
		holder.position = position;
		GiftInfo info = getGift(position);
		ImageLoader.getInstance().displayImage(info.imgurl, holder.logo, ImageOptions.defaultOptions);
		holder.nameText.setText(info.giftname);
		// A nonzero ldcount shows the icon and the number, so 30 gives "30"; zero hides the icon
		// with GONE so it takes no space, and shows the free label instead. Both branches set
		// visibility because a recycled row keeps the state of its last bind.
		if(info.ldcount != 0){
			holder.douIcon.setVisibility(View.VISIBLE);
			holder.priceText.setText(Integer.toString(info.ldcount));
		}else{
			holder.douIcon.setVisibility(View.GONE);
			holder.priceText.setText(R.string.gift_free);
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView logo;
		TextView nameText;
		ImageView selectedIcon;
		TextView priceText;
		public int position;
		View douIcon;
	}
}
