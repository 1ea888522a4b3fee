/*
 * Wraps CustomMessageData built from a push; CustomPushReceiver posts it on the default EventBus
 * for clicked and op 11 shown notifications.
 */
package com.bellarix.UI.event;

import com.bellarix.UI.server.bean.mine.CustomMessageData;

/**
 * 自定义消息
 * 
 */
public class CustomMessageEvent {

	/**
	 * 构造方法
	 */
	public CustomMessageEvent(CustomMessageData customMessage) {
		this.customMessage = customMessage;
	}

	/**
	 * 自定义消息数据
	 */
	public CustomMessageData customMessage;
}
