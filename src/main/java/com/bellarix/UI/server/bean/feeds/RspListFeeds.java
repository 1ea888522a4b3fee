/*
 * Plain data holder; both lists start null until something assigns them.
 */
package com.bellarix.UI.server.bean.feeds;

import java.util.ArrayList;

/**
 * 动态列表：dynaarr 为服务器返回，cache 为本地缓存和待发送的
 */
public class RspListFeeds {
	public ArrayList<Feeds> dynaarr;
	public ArrayList<Feeds> cache;
}
