/*
 * Refreshes session data for a logged-in user, meaning one whose uid is above zero: it syncs the
 * active baobao's feeds for parent-role users, clears the mine data cache, then refreshes
 * announcements.
 */
package com.bellarix.UI.server;

import com.seldevan.base.server.UserService;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.bellarix.UI.ui.mine.MineDataCache;
import com.seldevan.base.server.bean.user.UserInfo;

/**
 * 会话管理器
 */
public class SessionManager {
	public static void refreshIfLoggedIn() {
		if (UserService.getUserInfo().uid > 0) {
			refreshSession();
			AnnouncementApi.refresh();
		}
	}

	/**
	 * 刷新用户会话
	 */
	public static void refreshSession() {
		syncFeeds();
		// 清除缓存
		MineDataCache.getInstance().clearCache();
	}

	/**
	 * 同步当前宝宝的动态
	 */
	public static void syncFeeds() {
		if (UserService.getRole() == UserInfo.GROUP_PARENT) {
			// Feeds sync only when shouldRefresh returns false and an active baobao exists;
			// otherwise the call does nothing.
			if (!UserService.shouldRefresh()) {
				BaobaoData baobao = UserService.getActiveBaobao();
				if (baobao != null) {
					FeedsService.syncFeeds(baobao);
				}
			}
		}
	}
}
