package com.bellarix.UI.event;

/**
 * BadgeUpdatedEvent 主要用于在有新的消息推送进来后，更新角标
 * 
 */
public class BadgeUpdatedEvent {

	/**
	 * 构造方法
	 */
	public BadgeUpdatedEvent() {}
}
