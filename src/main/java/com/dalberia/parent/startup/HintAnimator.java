/*
 * Places a hand image over a given window point and bounces it 20 pixels down and back, without
 * end.
 */
package com.dalberia.parent.startup;

import android.view.View;
import android.widget.ImageView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 新手引导：在指定位置显示上下跳动的手势
 */
public class HintAnimator {
	/**
	 * @param location 手指要指向的窗口坐标（为 null 时不显示）
	 * @param hand     手势图片
	 */
	public static void showHintAtView(int[] location, ImageView hand) {
		if (location == null) {
			hand.setVisibility(View.GONE);
			return;
		}
		int[] parent = new int[2];
		((View) hand.getParent()).getLocationInWindow(parent);
		// Subtracting the parent's window position turns the point into a translation within the
		// parent, and half the width centres the hand horizontally. Example: point (300, 500),
		// parent at (0, 100) and width 80 give a translation of (260, 400), bouncing between 400
		// and 420 at 600 ms each way.
		ViewHelper.setTranslationX(hand, location[0] - parent[0] - hand.getWidth() / 2);
		ViewHelper.setTranslationY(hand, location[1] - parent[1]);
		hand.setVisibility(View.VISIBLE);
		ObjectAnimator bounce = ObjectAnimator.ofFloat(hand, "translationY", location[1] - parent[1],
				location[1] - parent[1] + 20);
		bounce.setDuration(600);
		bounce.setRepeatMode(ValueAnimator.REVERSE);
		bounce.setRepeatCount(ValueAnimator.INFINITE);
		bounce.start();
	}
}
