/*
 * Logs a push notification's delivery delay and reports it to the com.tencent.stat StatService as
 * a custom key-value event, with the label as the delay property.
 */
package com.seldevan.base.util;

import com.seldevan.base.XltbgApplication;
import com.tencent.stat.StatService;

import java.util.Properties;

/**
 * 推送到达的统计：通知发出到显示的延迟
 */
public class PushStats {
	/**
	 * @param seconds 延迟秒数
	 * @param label   统计中显示的延迟，如 "12S"
	 */
	public static void recordDelay(long seconds, String label) {
		Logger.d("push delay %d s", seconds);
		Properties props = new Properties();
		props.setProperty("delay", label);
		StatService.trackCustomKVEvent(XltbgApplication.getContext(), "push_delay", props);
	}
}
