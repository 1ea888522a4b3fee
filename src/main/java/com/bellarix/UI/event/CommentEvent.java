/*
 * Event object wrapping a single CommentInfo in the public mutable field comment.
 */
package com.bellarix.UI.event;

import com.bellarix.UI.server.bean.feeds.CommentInfo;

public class CommentEvent {
	public CommentEvent(CommentInfo commentInfo) {
		this.comment = commentInfo;
	}

	public CommentInfo comment;

}
