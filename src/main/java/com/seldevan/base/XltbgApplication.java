/*
 * Sets up process-wide services once in onCreate and keeps a static handle to the application.
 * Startup order matters: Volley is initialised before the saved cookies are pushed into
 * CookieHttpStack, and the logout listener is registered before UserService.init() runs. The
 * activities list, filled by addActivity and removeActivity, is what onForceLogout closes before
 * it relaunches the launcher activity.
 */
package com.seldevan.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.danikula.videocache.HttpProxyCacheServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.seldevan.base.server.CookieHttpStack;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：启动网络、会话、图片加载和任务队列
 */
public class XltbgApplication extends Application {
	public static long startTime;
	/**
	 * Set in onCreate; getInstance and getContext return null before then.
	 */
	private static XltbgApplication instance;
	/**
	 * Open activities as registered by addActivity; onForceLogout finishes each one.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();
	private HttpProxyCacheServer proxy;

	public static XltbgApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startTime = System.currentTimeMillis();
		instance = this;
		UserService.pendingRealname = "1020"; // 应用编号：家长端
		VolleyRequests.init(this);
		CookieHttpStack.setCookies(AppPreferences.getInstance().getCookies());
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		UserService.setListener(new UserService.LoginCallback() {
			@Override
			public void onLoginFinished() {
			}

			@Override
			public void onForceLogout() {
				// 会话失效：关闭所有页面，回到启动页重新登录
				if (activities.isEmpty()) {
					return;
				}
				// Iterates a copy so removeActivity calls made while finishing cannot change the
				// list under the loop.
				for (Activity a : new ArrayList<Activity>(activities)) {
					a.finish();
				}
				Intent start = getPackageManager().getLaunchIntentForPackage(getPackageName());
				if (start != null) {
					// NEW_TASK is needed to start an activity from the application context, and
					// CLEAR_TASK drops whatever is left of the old task.
					start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(start);
				}
			}
		});
		UserService.init();
	}

	/**
	 * 视频边下边播的缓存
	 */
	public static HttpProxyCacheServer getProxy(Context context) {
		// The cast works only when the app's Application class is this one; a single proxy is
		// created on first use and reused after that.
		XltbgApplication app = (XltbgApplication) context.getApplicationContext();
		if (app.proxy == null) {
			app.proxy = new HttpProxyCacheServer(app);
		}
		return app.proxy;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}
}
