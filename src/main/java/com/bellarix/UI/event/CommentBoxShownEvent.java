/*
 * Immutable event that names a feed by feedsType, guid and cguid and gives the screenY where that
 * feed should be scrolled when its comment box opens.
 */
package com.bellarix.UI.event;

/**
 * 评论框弹出：把该动态滚动到屏幕上 screenY 处
 */
public class CommentBoxShownEvent {
	public final int feedsType;
	public final String guid;
	public final String cguid;
	public final int screenY;

	public CommentBoxShownEvent(int feedsType, String guid, String cguid, int screenY) {
		this.feedsType = feedsType;
		this.guid = guid;
		this.cguid = cguid;
		this.screenY = screenY;
	}
}
