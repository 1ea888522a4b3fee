/*
 * Holds three Feeds lists and the synctime value, which getSyncTime returns as is.
 */
package com.bellarix.UI.server.bean.feeds;

import java.util.ArrayList;

/**
 * 上次同步后被删除的宝宝、班级、学校动态
 */
public class RspSyncFeeds {
	public ArrayList<Feeds> dynaarr1;
	public ArrayList<Feeds> dynaarr2;
	public ArrayList<Feeds> dynaarr3;
	public long synctime;

	public long getSyncTime() {
		return synctime;
	}
}
