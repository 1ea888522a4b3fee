/*
 * Supplies a wheel with its item count and each item's text by index.
 */
package com.bellarix.UI.ui.widget.wheel;

/**
 * 滚轮的数据源
 */
public interface WheelItemSource {
    int getCount();

    CharSequence getItemText(int index);
}
