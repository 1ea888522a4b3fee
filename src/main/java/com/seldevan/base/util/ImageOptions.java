/*
 * Shared Universal Image Loader display options for general images, avatars and covers, each
 * caching in memory and on disk with in-sample scaling, plus a helper that drops one URL from both
 * caches.
 */
package com.seldevan.base.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.seldevan.base.R;

/**
 * 图片显示选项
 */
public class ImageOptions {
	/**
	 * RGB_565 uses half the memory per pixel of ARGB_8888 but has no transparency; only this set
	 * uses it.
	 */
	public static final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.image_loading)
			.showImageOnFail(R.drawable.image_failed)
			.cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * The same placeholder is shown while loading, for an empty URI and on failure.
	 */
	public static final DisplayImageOptions avatar = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.bb_defaullt_logo)
			.showImageForEmptyUri(R.drawable.bb_defaullt_logo)
			.showImageOnFail(R.drawable.bb_defaullt_logo)
			.cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	public static final DisplayImageOptions cover = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.baby_default_cover)
			.showImageForEmptyUri(R.drawable.baby_default_cover)
			.showImageOnFail(R.drawable.baby_default_cover)
			.cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	/**
	 * 头像等地址不变而内容已更新时，清除缓存
	 */
	public static void removeFromCache(String url) {
		// Both caches are cleared, since clearing memory alone would reload the stale image from
		// disk.
		ImageLoader loader = ImageLoader.getInstance();
		MemoryCacheUtils.removeFromCache(url, loader.getMemoryCache());
		DiskCacheUtils.removeFromCache(url, loader.getDiskCache());
	}
}
