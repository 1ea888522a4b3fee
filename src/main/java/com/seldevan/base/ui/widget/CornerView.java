/*
 * Draws a right triangle over the top-left half of the view, with the right angle at the top-left
 * corner, in the color set through setColor.
 */
package com.seldevan.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 标签的三角角标，颜色可设
 */
public class CornerView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public CornerView(Context context) {
		super(context);
	}

	public CornerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt from the current size on every draw, so a resize needs no extra
		// call.
		path.reset();
		path.moveTo(0, 0);
		path.lineTo(getWidth(), 0);
		path.lineTo(0, getHeight());
		path.close();
		canvas.drawPath(path, paint);
	}
}
