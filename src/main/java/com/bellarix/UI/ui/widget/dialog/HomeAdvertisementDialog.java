/*
 * goUrl asks the server for the home advertisement and decides in the response callback whether to
 * show it. Nothing happens on an error, when there is no picture, or when MineDataCache already
 * holds the same ad id marked isClick. Otherwise the ad is marked, cached and shown in a
 * title-less dialog whose single ImageView loads pagePic. Tapping the image dismisses the dialog
 * and opens pageUrl in ActivityWebBrowser when one is set.
 */
package com.bellarix.UI.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.seldevan.base.server.ServerCallbacks;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.XltError;
import com.bellarix.UI.server.bean.mine.HomeAdvertisement;
import com.bellarix.UI.server.bean.mine.ReqHomeAdvertisement;
import com.bellarix.UI.server.bean.mine.RspHomeAdvertisement;
import com.bellarix.UI.ui.ActivityWebBrowser;
import com.bellarix.UI.ui.mine.MineDataCache;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 首页广告（bbq/start_pages_setting）：进入首页时显示一次广告图，点图片打开广告链接
 */
public class HomeAdvertisementDialog extends Dialog implements View.OnClickListener {
	private final Activity activity;
	private final HomeAdvertisement advertisement;

	/**
	 * Private, so instances come only from goUrl after the response has been checked for a
	 * non-empty pagePic.
	 */
	private HomeAdvertisementDialog(Activity activity, HomeAdvertisement advertisement) {
		super(activity);
		this.activity = activity;
		this.advertisement = advertisement;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView image = new ImageView(activity);
		image.setAdjustViewBounds(true);
		image.setOnClickListener(this);
		setContentView(image);
		ImageLoader.getInstance().displayImage(advertisement.pagePic, image);
	}

	/**
	 * 取首页广告；有广告且本次还没显示过时显示，点击打开它的链接
	 */
	public static void goUrl(final Activity activity) {
		ReqHomeAdvertisement req = new ReqHomeAdvertisement();
		req.appType = 1;
		VolleyRequests.postRequest(1, ReqHomeAdvertisement.URL, RspHomeAdvertisement.class,
				new ServerCallbacks.Callback<RspHomeAdvertisement>() {
					@Override
					public void onResult(RspHomeAdvertisement rsp, XltError error) {
						if (error != null || rsp == null || rsp.List == null || TextUtils.isEmpty(rsp.List.pagePic)) {
							return;
						}
						HomeAdvertisement shown = MineDataCache.getInstance().getAdvertisement();
						if (shown != null && shown.id == rsp.List.id && shown.isClick) {
							return;
						}
						// Marking and caching happen before show, so a later goUrl for the same id
						// returns early even if this dialog is never tapped.
						rsp.List.isClick = true;
						MineDataCache.getInstance().setAdvertisement(rsp.List);
						// The callback runs asynchronously, and the activity may be closing by
						// then; in that case the dialog is not shown.
						if (!activity.isFinishing()) {
							new HomeAdvertisementDialog(activity, rsp.List).show();
						}
					}
				}, req.getHomeAdJSONString());
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// The dialog closes even when there is no link to open.
		if (!TextUtils.isEmpty(advertisement.pageUrl)) {
			ActivityWebBrowser.startBrowser(activity, advertisement.pageUrl, "");
		}
	}
}
