/*
 * TextView that, when the layout gives it no background, builds a rounded orange background that
 * darkens while pressed. The background is a StateListDrawable with two GradientDrawable entries.
 */
package com.seldevan.base.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 圆角背景的文字，按下时背景变深（布局给了背景时用布局的）
 */
public class CornerTextView extends TextView {

	public CornerTextView(Context context) {
		this(context, null);
	}

	public CornerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getBackground() != null) {
			// A background from the layout or style is kept unchanged.
			return;
		}
		float density = context.getResources().getDisplayMetrics().density;
		// Both colours are fully opaque ARGB values.
		int color = 0xFFFF9900;
		int clickColor = 0xFFE08600;
		// The 4dp radius is converted to pixels, so density 2 gives 8 px.
		float radius = 4 * density;
		StateListDrawable background = new StateListDrawable();
		// The pressed entry is added first because StateListDrawable takes the first match, and
		// the empty state set matches every state.
		background.addState(new int[] { android.R.attr.state_pressed }, corner(clickColor, radius));
		background.addState(new int[] {}, corner(color, radius));
		setBackgroundDrawable(background);
	}

	private static GradientDrawable corner(int color, float radius) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(radius);
		return d;
	}
}
