package com.bellarix.UI.event;

/**
 * 新手任务：显示该任务的引导
 */
public class NewhandGuideEvent {
}
