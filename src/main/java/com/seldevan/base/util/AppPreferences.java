/*
 * Wraps one private SharedPreferences file behind typed getters and setters for login data,
 * cookies, the current baby per user, the push token, one-shot flags, counters and free long
 * values. Cookies and the newhand info are stored as JSON through the shared Gson of
 * VolleyRequests. Writes use apply, so they reach disk asynchronously, while later reads in the
 * process already see them.
 */
package com.seldevan.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.seldevan.base.XltbgApplication;
import com.seldevan.base.server.CookieHttpStack;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.bean.growth.NewhandInfo;

import java.util.HashMap;

/**
 * 本地设置：登录数据、凭据、Cookie、当前宝宝、推送 token、一次性标志、未读消息数
 */
public class AppPreferences {
	private static AppPreferences instance;
	private final Context context;
	private final SharedPreferences sp;

	private AppPreferences(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("bbg_preferences", Context.MODE_PRIVATE);
	}

	public static synchronized AppPreferences getInstance() {
		Context c = XltbgApplication.getContext();
		// The instance is rebuilt whenever the application context differs from the one it was
		// made with.
		if (instance == null || instance.context != c) {
			instance = new AppPreferences(c);
		}
		return instance;
	}

	public String getRspLoginString() {
		return sp.getString("rsp_login", "");
	}

	public void setRspLoginString(String value) {
		sp.edit().putString("rsp_login", value).apply();
	}

	public String getUserData() {
		return sp.getString("user_data", "");
	}

	public void setUserData(String value) {
		sp.edit().putString("user_data", value).apply();
	}

	public void saveCookies() {
		sp.edit().putString("cookies", VolleyRequests.gson.toJson(CookieHttpStack.getCookies())).apply();
	}

	public HashMap<String, String> getCookies() {
		// With nothing saved, the default "{}" parses to an empty map.
		return VolleyRequests.gson.fromJson(sp.getString("cookies", "{}"),
				new TypeToken<HashMap<String, String>>() {}.getType());
	}

	public void setCurrentBb(long uid, long baobaoId) {
		sp.edit().putLong("current_bb_" + uid, baobaoId).apply();
	}

	public long getCurrentBb(long uid) {
		// -1 means no baby is chosen; keys include the uid, so each account keeps its own choice.
		return sp.getLong("current_bb_" + uid, -1);
	}

	public String getToken(Context context) {
		return sp.getString("push_token", "");
	}

	public void setToken(String token) {
		sp.edit().putString("push_token", token).apply();
	}

	public NewhandInfo getNewhandInfo() {
		// When nothing was saved, Gson yields null and the EMPTY constant is returned instead.
		NewhandInfo info = VolleyRequests.gson.fromJson(sp.getString("newhand_info", ""), NewhandInfo.class);
		return info == null ? NewhandInfo.EMPTY : info;
	}

	public void setNewhandInfo(NewhandInfo info) {
		sp.edit().putString("newhand_info", VolleyRequests.gson.toJson(info)).apply();
	}

	public int getMsgNumber() {
		return sp.getInt("msg_number", 0);
	}

	public void setMsgNumber(int number) {
		sp.edit().putInt("msg_number", number).apply();
	}

	public String getMsgNumberText() {
		int n = getMsgNumber();
		// E.g. 5 gives "5" and 120 gives "99+"; zero or negative gives no text.
		return n <= 0 ? "" : n > 99 ? "99+" : String.valueOf(n);
	}

	/**
	 * 一次性标志：清除前为 true
	 */
	public boolean isFlagEnabled(String flag) {
		return sp.getBoolean("flag_" + flag, true);
	}

	public void clearFlag(String flag) {
		sp.edit().putBoolean("flag_" + flag, false).apply();
	}

	/**
	 * 用移动网络发送图片、视频时，前几次提醒
	 */
	public boolean shouldWarnNoWifi() {
		// Counts 0, 1 and 2 warn and 3 stops, provided incrementWarnNoWifi is called after each
		// warning.
		return sp.getInt("warn_no_wifi", 0) < 3;
	}

	public void incrementWarnNoWifi() {
		sp.edit().putInt("warn_no_wifi", sp.getInt("warn_no_wifi", 0) + 1).apply();
	}

	public long getLongValue(String key) {
		return sp.getLong(key, 0);
	}

	public void setLongValue(String key, long value) {
		sp.edit().putLong(key, value).apply();
	}
}
