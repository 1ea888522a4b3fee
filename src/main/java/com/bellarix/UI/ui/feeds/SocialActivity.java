/*
 * Share screen started with either a parcelled feed or a title, content and url; onCreate turns
 * both forms into the same three strings, which every share target then sends. The repost button
 * is shown only for a feed and a parent user. Repost and WeChat close the screen right after
 * sending, while QQ leaves it open until its listener reports complete, error or cancel.
 */
package com.bellarix.UI.ui.feeds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellarix.UI.R;
import com.bellarix.UI.server.FeedsService;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.seldevan.base.WebUrls;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.bean.user.UserInfo;
import com.seldevan.base.util.ToastHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 分享面板：转发动态到宝宝圈（家长），或把链接分享给微信好友、朋友圈、QQ
 */
public class SocialActivity extends Activity implements View.OnClickListener {
	/**
	 * Extra key shared by start and onCreate for the parcelled feed.
	 */
	private static final String KEY_FEEDS = "feeds";

	private Feeds feeds;
	private String title, content, url;

	/**
	 * 分享一条动态
	 */
	public static void start(Context context, Feeds feeds, int type) {
		Intent intent = new Intent(context, SocialActivity.class);
		intent.putExtra(KEY_FEEDS, feeds);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	/**
	 * 分享一个链接
	 */
	public static void start(Context context, String title, String content, String url, int type) {
		Intent intent = new Intent(context, SocialActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("url", url);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	public static void startShare(Context context, String title, String content, String url, int type) {
		start(context, title, content, url, type);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social);
		// A feed extra takes precedence; the link extras are read only when no feed was passed.
		feeds = getIntent().getParcelableExtra(KEY_FEEDS);
		if (feeds != null) {
			title = getString(R.string.app_name);
			content = feeds.content;
			// A feed's link is its first attachment's generated URL, or the site base URL when it
			// has no attachments.
			url = feeds.attachinfo != null && !feeds.attachinfo.isEmpty()
					? feeds.attachinfo.get(0).genUrl() : WebUrls.BASE_URL;
		} else {
			title = getIntent().getStringExtra("title");
			content = getIntent().getStringExtra("content");
			url = getIntent().getStringExtra("url");
		}
		View repost = findViewById(R.id.social_repost);
		// Repost needs a feed object, so link shares hide it; non-parent roles hide it too.
		repost.setVisibility(feeds != null && UserService.getRole() == UserInfo.GROUP_PARENT ? View.VISIBLE : View.GONE);
		repost.setOnClickListener(this);
		findViewById(R.id.social_wechat).setOnClickListener(this);
		findViewById(R.id.social_moments).setOnClickListener(this);
		findViewById(R.id.social_qq).setOnClickListener(this);
		findViewById(R.id.social_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.social_repost) {
			FeedsService.repost(feeds);
		} else if (id == R.id.social_wechat || id == R.id.social_moments) {
			shareToWeChat(id == R.id.social_moments);
		} else if (id == R.id.social_qq) {
			shareToQQ();
			// Returning here skips finish so the QQ share UI can report back; the listener
			// finishes the activity instead.
			return;
		}
		finish();
	}

	private void shareToWeChat(boolean moments) {
		IWXAPI api = WXAPIFactory.createWXAPI(this, UserService.pendingNickname, true);
		api.registerApp(UserService.pendingNickname);
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage message = new WXMediaMessage();
		message.mediaObject = page;
		message.title = title;
		message.description = content;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request a distinct transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = message;
		// Moments goes to the WeChat timeline, the other button to a chat session.
		req.scene = moments ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// A false return from sendReq is reported to the user as WeChat not being installed.
		if (!api.sendReq(req)) {
			ToastHelper.makeText(this, "请先安装微信").show();
		}
	}

	private void shareToQQ() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", content);
		params.putString("targetUrl", url);
		params.putString("appName", getString(R.string.app_name));
		// Every outcome of the QQ share finishes the activity; errors also show the QQ error
		// message.
		Tencent.createInstance(UserService.pendingOpenId, getApplicationContext()).shareToQQ(this, params,
				new IUiListener() {
					@Override
					public void onComplete(Object response) {
						finish();
					}

					@Override
					public void onError(UiError error) {
						ToastHelper.makeText(SocialActivity.this, error.errorMessage).show();
						finish();
					}

					@Override
					public void onCancel() {
						finish();
					}
				});
	}
}
