package com.bellarix.UI.ui.mine;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.seldevan.base.XltbgApplication;
import com.seldevan.base.WebUrls;
import com.bellarix.UI.server.bean.feeds.PraiseData;
import com.bellarix.UI.server.bean.mine.DailyReportContent;
import com.bellarix.UI.server.bean.mine.DailyReportItem;
import com.bellarix.UI.server.bean.mine.DailyReportSelectData;
import com.bellarix.UI.server.bean.mine.FriendsData;
import com.bellarix.UI.server.bean.mine.HomeAdvertisement;
import com.bellarix.UI.server.bean.operation.RspFuture;
import com.bellarix.UI.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 *应用内数据缓存（单例）
 */
public class MineDataCache {
	/**
	 * Created lazily by getInstance through ensureInstance, after which every caller shares this
	 * one object for the life of the process.
	 */
	private static MineDataCache instance = null;

	/**
	 * Filled once by initDailyReportItems from string-array resources; because the key is the
	 * name, two equal names would leave only the later item.
	 */
	private HashMap<String, DailyReportItem> dailyReportItems = null; // key: 日报名称
																		// value:
																		// DailyReportItem

	private LinkedList<DailyReportSelectData> dailyReportSelects = null; // 日报类型数据

	private LinkedList<DailyReportContent> dailyReportContents = null; // 日报内容数据

	/**
	 * Stored and returned as given; nothing in this class reads or changes it.
	 */
	private RspFuture rspFuture;

	/**
	 * Marked volatile, so a value set on one thread is visible to readers on other threads without
	 * locking.
	 */
	private volatile HomeAdvertisement advertisement = null; // 首页广告图片信息

	private volatile int status = 0;

	private LinkedList<PraiseData> praises = null; // 赞

	/**
	 * Built at declaration so getFriends never returns null; setFriends refills this same list
	 * rather than replacing it, so lists handed out earlier stay current.
	 */
	private LinkedList<FriendsData> friends = new LinkedList<FriendsData>(); // 好友列表

	/**
	 * Ids recorded by addNotificationId so cancelAllNotifications can cancel them together.
	 */
	private LinkedList<Integer> notificationIds;

	private static void ensureInstance() {
		if (instance == null) {
			instance = new MineDataCache();
		}
	}

	/**
	 * Private so getInstance is the only way in; all collections exist before initDailyReportItems
	 * runs, which needs XltbgApplication.getInstance() to be ready.
	 */
	private MineDataCache() {
		dailyReportItems = new HashMap<String, DailyReportItem>();
		notificationIds = new LinkedList<Integer>();

		dailyReportSelects = new LinkedList<DailyReportSelectData>();
		dailyReportContents = new LinkedList<DailyReportContent>();
		initDailyReportItems(XltbgApplication.getInstance());

		status = 0;
		praises = new LinkedList<PraiseData>();
	}

	/**
	 * Does nothing when the map already has entries, so repeated calls keep the first load.
	 */
	public void initDailyReportItems(Context context) {
		if (context != null && dailyReportItems != null) {
			if (dailyReportItems.isEmpty()) {
				String[] names = context.getResources().getStringArray(
						R.array.daily_report_name);
				String[] urls = context.getResources().getStringArray(
						R.array.daily_report_name_url);
				int[] iconIds = { R.drawable.icon_09, R.drawable.icon_10,
						R.drawable.icon_11, R.drawable.icon_12,
						R.drawable.icon_13, R.drawable.icon_14,
						R.drawable.icon_15, R.drawable.icon_17 };
				int count = 0;
				// The loop reads urls and iconIds at the same position as names, so both need at
				// least names.length entries; for example the first name gets typeid 1, icon_09
				// and BASE_URL followed by urls[0].
				for (int i = 0, j = 0, len = names.length; i < len; i++, j++) {
					DailyReportItem item = new DailyReportItem();
					item.name = names[i];
					item.typeid = i + 1;
					item.iconId = iconIds[j];
					item.url = String.format("%s%s", WebUrls.BASE_URL, urls[count++]);
					dailyReportItems.put(names[i], item);
				}
			}
		}
	}

	public static MineDataCache getInstance() {
		ensureInstance();

		return instance;
	}

	public LinkedList<FriendsData> getFriends() {
		return friends;
	}

	// 日报项列表
	public HashMap<String, DailyReportItem> getDailyReportItems() {
		return dailyReportItems;
	}

	// 日报项-Item
	public DailyReportItem getDailyReportItem(String name) {
		// Gives null when the name is not a key.
		if (dailyReportItems.containsKey(name)) {
			return dailyReportItems.get(name);
		} else {
			return null;
		}
	}

	/**
	 * Clears and copies into the existing list, so the caller's list can be changed afterwards
	 * without affecting the cache.
	 */
	public void setFriends(LinkedList<FriendsData> friends) {
		this.friends.clear();
		this.friends.addAll(friends);
	}

	public FriendsData getFriendByStringId(String uid) {
		// A null or empty uid gives null without parsing; a non-numeric uid makes Long.parseLong
		// throw NumberFormatException.
		return !TextUtils.isEmpty(uid) ? getFriendById(Long.parseLong(uid))
				: null;
	}

	public FriendsData getFriendById(long id) {
		FriendsData friend = null;
		// Linear scan that stops at the first friend whose uid matches; null when none does.
		for (FriendsData it : friends) {
			if (id == it.uid) {
				friend = it;
				break;
			}
		}
		return friend;
	}

	public void removeFriend(long uid) {
		int pos = -1;
		// Finds the first matching index and then removes by position, so only one entry goes even
		// if uids repeat.
		for (int i = 0, len = friends.size(); i < len; i++) {
			FriendsData friend = friends.get(i);
			if (uid == friend.uid) {
				pos = i;
				break;
			}
		}
		if (pos != -1) {
			friends.remove(pos);
		}
	}

	public LinkedList<DailyReportSelectData> getDailyReportSelects() {
		return dailyReportSelects;
	}

	public void setDailyReportSelects(
			LinkedList<DailyReportSelectData> dailyReportSelects) {
		this.dailyReportSelects.clear();
		this.dailyReportSelects.addAll(dailyReportSelects);
	}

	public LinkedList<DailyReportContent> getDailyReportContents() {
		return dailyReportContents;
	}

	public void setDailyReportContents(
			LinkedList<DailyReportContent> dailyReportContents) {
		this.dailyReportContents.clear();
		this.dailyReportContents.addAll(dailyReportContents);
	}

	public HomeAdvertisement getAdvertisement() {
		return advertisement;
	}

	public void setAdvertisement(HomeAdvertisement advertisement) {
		this.advertisement = advertisement;
	}

	public RspFuture getRspFuture() {
		return rspFuture;
	}

	public void setRspFuture(RspFuture rspFuture) {
		this.rspFuture = rspFuture;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void addPraise(PraiseData data) {
		praises.add(data);
	}

	public LinkedList<PraiseData> getPraises() {
		return praises;
	}

	/**
	 * Empties the lists in place, so references handed out earlier see them empty; report items,
	 * advertisement, status, rspFuture and notification ids are left as they are.
	 */
	public void clearCache() {
		if (friends != null && !friends.isEmpty()) {
			friends.clear();
		}
		if (dailyReportSelects != null && !dailyReportSelects.isEmpty()) {
			dailyReportSelects.clear();
		}
		if (dailyReportContents != null && !dailyReportContents.isEmpty()) {
			dailyReportContents.clear();
		}
		if (praises != null && !praises.isEmpty()) {
			praises.clear();
		}
	}


	public void addNotificationId(int id) {
		notificationIds.add(id);
	}

	public void cancelNotification(int id) {
		Context ctx = XltbgApplication.getInstance();
		NotificationManager nm = (NotificationManager) ctx.getSystemService(XltbgApplication.getInstance().NOTIFICATION_SERVICE);
		// The id stays in notificationIds, so a later cancelAllNotifications cancels it once more.
		nm.cancel(id);
	}

	public void cancelAllNotifications() {
		Context ctx = XltbgApplication.getInstance();
		NotificationManager nm = (NotificationManager) ctx.getSystemService(XltbgApplication.getInstance().NOTIFICATION_SERVICE);
		Iterator it = notificationIds.iterator();
		while (it.hasNext()) {
			int id = (Integer) it.next();
			nm.cancel(id);
		}
		// Emptied after cancelling, so the same ids are not cancelled again by the next call.
		notificationIds.clear();
	}

}
