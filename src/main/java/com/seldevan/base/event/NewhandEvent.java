/*
 * Event object carrying a NewhandInfo. Its field is final, so each update needs a new event.
 */
package com.seldevan.base.event;

import com.seldevan.base.server.bean.growth.NewhandInfo;

/**
 * 新手任务状态已更新
 */
public class NewhandEvent {
	public final NewhandInfo info;

	public NewhandEvent(NewhandInfo info) {
		this.info = info;
	}
}
