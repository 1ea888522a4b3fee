/*
 * Feeds a ViewPager with advertisement images that open a target when tapped. instantiateItem asks
 * getCacheKey whether a page may be cached and, if so, takes a view from the ViewRecycler. It lets
 * createPageView bind that position's advertisement, then adds the view. destroyItem removes the
 * view and returns it to the recycler under the same key. With looping on, getCount reports
 * Integer.MAX_VALUE and toRealPosition maps positions back onto the list.
 */
package com.bellarix.UI.ui.gift.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.ViewRecycler;
import com.bellarix.UI.server.bean.mine.CommonAdvertisement;
import com.bellarix.UI.server.bean.mine.CustomMessageData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import java.util.LinkedList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
	private Activity activity;
	private LinkedList<CommonAdvertisement> advertisements;
	/**
	 * Read from the list size once, at construction, and used only to fold looping positions;
	 * getCount reads the list size live.
	 */
	private int realCount;
	private boolean infiniteLoop;
	private LayoutInflater inflater;
	private final ViewRecycler itemCache;

	public ImagePagerAdapter(Activity activity, LinkedList<CommonAdvertisement> advertisements) {
		this.activity = activity;
		inflater = activity.getLayoutInflater();
		this.advertisements = advertisements;
		this.realCount = sizeOf(advertisements);
		this.infiniteLoop = false;
		itemCache = new ViewRecycler();
		// This runs inside the constructor, so a subclass override of getCacheSize executes before
		// that subclass's own fields are set.
		itemCache.setViewTypeCount(getCacheSize());
	}

	@Override
	public void notifyDataSetChanged() {
		itemCache.scrapActiveViews();
		super.notifyDataSetChanged();
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int pos) {
		int cacheKey = getCacheKey(pos);
		View itemView;
		if(cacheKey != NO_POSITION) {
			itemView = createPageView(pos, itemCache.getScrapView(pos, cacheKey), container);
		} else {
			itemView = createPageView(pos, null, container);
		}
		container.addView(itemView);
		return itemView;
	}

	@Override
	public final void destroyItem(ViewGroup container, int pos, Object object) {
		View itemView = (View)object;
		container.removeView(itemView);
		int cacheKey = getCacheKey(pos);
		if(cacheKey != NO_POSITION) {
			itemCache.addScrapView(itemView, pos, cacheKey);
		}
	}


	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so a plain identity
		// check matches them.
		return view == object;
	}

	public int getCacheSize() {
		return 1;
	}

	/**
	 * Every position maps to key 0 here, so all pages go through the recycler; an override
	 * returning NO_POSITION makes a page be built fresh and not kept when destroyed.
	 */
	public int getCacheKey(int position) {
		return 0;
	}

	static final int NO_POSITION = -1;


	public View createPageView(int position , View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_image_pager_adapter, null);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_image_pager);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// Guards the index, because the pager can ask for a position past the end of the list.
			if(toRealPosition(position) < advertisements.size()){
				final CommonAdvertisement advertisement = advertisements.get(toRealPosition(position));
				if (advertisement != null) {
					ImageLoader.getInstance().displayImage(advertisement.advPic, holder.image, ImageOptions.cover);
					holder.image.setTag(advertisement);
					holder.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The advertisement is read back from the tag at click time, so the
							// view opens whatever it was last bound to. An oMode of 0 does
							// nothing. A value of -1 opens advUrl with ACTION_VIEW and ignores any
							// failure. Any other value is passed with the URL to
							// CustomMessageData.opAction.
							if (v.getTag() instanceof CommonAdvertisement) {
								CommonAdvertisement advertisement = (CommonAdvertisement) v.getTag();
								if (advertisement != null && advertisement.oMode != 0) {
									if (activity != null) {
										if (advertisement.oMode == -1) {
											try {
												Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisement.advUrl));
												activity.startActivity(intent);
											} catch (Exception e) {
											}
										} else {
											int oMode = advertisement.oMode;
											String url = advertisement.advUrl;
											CustomMessageData data = new CustomMessageData();
											data.op = oMode;
											data.url = url;
											data.opAction(activity);
										}
									}
								}
							}
						}
					});
				}
			}
		}catch (Exception e){
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
	}


	@Override
	public int getCount() {
		return infiniteLoop ? Integer.MAX_VALUE : sizeOf(advertisements);
	}

	private int toRealPosition(int position) {
		if (infiniteLoop) {
			// With three advertisements, position 7 maps to 7 % 3 = 1.
			position = position % realCount;
		}
		return position;
	}

	public boolean isInfiniteLoop() {
		return infiniteLoop;
	}

	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.infiniteLoop = isInfiniteLoop;
		return this;
	}

	/**
	 * @return the size of the given list, or 0 if the list is null.
	 */
	public static <V> int sizeOf(List<V> list) {
		return list == null ? 0 : list.size();
	}

}
