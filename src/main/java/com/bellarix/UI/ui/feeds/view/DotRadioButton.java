/*
 * A plain RadioButton subclass that adds no behavior and only forwards both constructors.
 */
package com.bellarix.UI.ui.feeds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 宝宝页顶部的标签按钮
 */
public class DotRadioButton extends RadioButton {
	public DotRadioButton(Context context) {
		super(context);
	}

	public DotRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
