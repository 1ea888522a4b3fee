package com.bellarix.UI.event;

/**
 * 有新通知：通知页刷新列表
 */
public class NoticeRefreshEvent {
}
