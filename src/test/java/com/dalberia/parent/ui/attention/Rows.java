/*
 * Lays a list out at a fixed 480 by 1600 size, as a window would, so tests can reach row views by
 * adapter position and read one text view from each row.
 */
package com.dalberia.parent.ui.attention;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The rows a list shows on screen (laid out as the window would). */
final class Rows {
	private Rows() {}

	/**
	 * Measuring and laying out on every call picks up adapter changes since the last call; the
	 * position minus the first visible position gives the child index, and a row outside the
	 * laid-out area comes back null.
	 */
	static View row(ListView list, int index) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		return list.getChildAt(index - list.getFirstVisiblePosition());
	}

	static List<String> texts(ListView list, int textId) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			out.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
		}
		return out;
	}
}
