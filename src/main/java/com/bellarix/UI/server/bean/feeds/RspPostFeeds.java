package com.bellarix.UI.server.bean.feeds;

/**
 * 发布动态的回复：新动态的 guid 和发布时间
 */
public class RspPostFeeds {
	public String guid;
	public long dateline;
}
