/*
 * Full-screen image browser started through start with a URL list and a starting index. onCreate
 * reads both extras, clamps the index and attaches an ImageAdapter of PhotoView pages to the
 * HackyViewPager. Later page changes reach showIndex through onPageSelected, which keeps the
 * "n/total" label in step. The current page is saved under the same key as the position extra, so
 * a recreated activity reopens on it, and a tap on any page closes the activity.
 */
package com.bellarix.UI.ui.feeds.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 全屏查看动态里的图片，左右翻页，双指缩放，点一下关闭
 */
public class ImageDetailViewerActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

	public static final String EXTRA_URLS = "com.bellarix.UI.ui.feeds.image.urls";

	public static final String EXTRA_POSITION = "com.bellarix.UI.ui.feeds.image.position";

	private ArrayList<String> urls;

	private TextView indexText;

	/**
	 * @param urls
	 *            图片地址（http:// 或 file://）
	 * @param position
	 *            先显示第几张
	 */
	public static void start(Context context, ArrayList<String> urls, int position) {
		Intent intent = new Intent(context, ImageDetailViewerActivity.class);
		intent.putStringArrayListExtra(EXTRA_URLS, urls);
		intent.putExtra(EXTRA_POSITION, position);
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an Activity.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail_viewer);

		urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
		// A missing extra becomes an empty list, so getCount and showIndex can read urls without
		// null checks.
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
		// Saved state wins over the intent extra because it holds the page last viewed.
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt(EXTRA_POSITION, position);
		}
		// Out-of-range indexes fall back to the first page: position 5 with three URLs, or any
		// position with an empty list, becomes 0.
		if (position < 0 || position >= urls.size()) {
			position = 0;
		}

		indexText = (TextView) findViewById(R.id.image_detail_index);
		HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.image_detail_pager);
		viewPager.setAdapter(new ImageAdapter());
		viewPager.setOnPageChangeListener(this);
		// Passing false jumps to the page without a scroll animation. The label is then set
		// directly, since the listener is only relied on for later page changes.
		viewPager.setCurrentItem(position, false);
		showIndex(position);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.image_detail_pager);
		// Saved under EXTRA_POSITION so that onCreate reads it back through the same key.
		outState.putInt(EXTRA_POSITION, viewPager.getCurrentItem());
	}

	/**
	 * With one image or none the counter is hidden. Otherwise the zero-based position is shown
	 * one-based: position 0 with three URLs reads "1/3".
	 */
	private void showIndex(int position) {
		if (urls.size() > 1) {
			indexText.setVisibility(View.VISIBLE);
			indexText.setText((position + 1) + "/" + urls.size());
		} else {
			indexText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		showIndex(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Each page is a bare PhotoView that instantiateItem returns as its own key. That is why
	 * isViewFromObject compares by identity and destroyItem casts the key back to a View to remove
	 * it.
	 */
	class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

				@Override
				public void onViewTap(View view, float x, float y) {
					// A tap closes the whole viewer, not just the current page.
					finish();
				}
			});
			ImageLoader.getInstance().displayImage(urls.get(position), photoView, ImageOptions.defaultOptions);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
