package com.bellarix.UI.event;

/**
 * 打开了发布类型对话框
 */
public class OpenPostDialogEvent {
}
