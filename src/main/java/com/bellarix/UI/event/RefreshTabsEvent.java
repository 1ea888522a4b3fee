package com.bellarix.UI.event;

/**
 * 宝宝的动态标签变化：刷新标签栏
 */
public class RefreshTabsEvent {
}
