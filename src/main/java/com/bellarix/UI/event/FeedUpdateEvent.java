/*
 * Immutable event that names one feed by guid and carries three counts, all fixed at construction
 * and read through public final fields.
 */
package com.bellarix.UI.event;

/**
 * 一条动态的计数变化：赞、评论、浏览（差值）
 */
public class FeedUpdateEvent {
	public final String guid;
	public final int praiseCount;
	public final int commentCount;
	public final int giftCount;

	public FeedUpdateEvent(String guid, int praiseCount, int commentCount, int giftCount) {
		this.guid = guid;
		this.praiseCount = praiseCount;
		this.commentCount = commentCount;
		this.giftCount = giftCount;
	}
}
