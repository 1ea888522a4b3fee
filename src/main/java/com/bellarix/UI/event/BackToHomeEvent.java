package com.bellarix.UI.event;

/**
 * 回到首页（宝宝页第一页）
 */
public class BackToHomeEvent {
}
