package com.bellarix.UI.event;

/**
 * 宝宝的动态标签变化：重建标签页
 */
public class ReloadPagesEvent {
}
