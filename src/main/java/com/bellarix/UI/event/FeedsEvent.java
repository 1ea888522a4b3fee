/*
 * Takes a FeedsTask's own feeds object, not a copy, and writes the task's status, message and a
 * from value into it before exposing it.
 */
package com.bellarix.UI.event;

import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.task.FeedsTask;

public class FeedsEvent {
	public FeedsEvent(FeedsTask feedsTask) {
		this.feeds = feedsTask.feeds;
		this.feeds.taskStatus = feedsTask.status;
		this.feeds.taskMessage = feedsTask.message;
		this.feeds.from = 4;
	}

	public Feeds feeds;

}
