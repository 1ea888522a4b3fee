/*
 * Stand-in for the emojicon library's EmojiconGridFragment: a GridView of a few emoji; a click
 * hands the Emojicon to the parent fragment or the activity, whichever is an
 * OnEmojiconClickedListener.
 */
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * Builds a seven-column grid of twelve fixed emoji (a row of seven, then five), each shown as
 * centred text. The listener is looked up at click time, trying the parent fragment before the
 * activity, so a host that becomes a listener later still receives clicks.
 */
public class EmojiconGridFragment extends Fragment {
	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}

	private static final int[] CODE_POINTS = {
		0x1F600, 0x1F602, 0x1F60A, 0x1F60D, 0x1F618, 0x1F61C, 0x1F622,
		0x1F621, 0x1F44D, 0x1F44F, 0x1F339, 0x2764
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Emojicon[] emojicons = new Emojicon[CODE_POINTS.length];
		String[] texts = new String[CODE_POINTS.length];
		for (int i = 0; i < CODE_POINTS.length; i++) {
			emojicons[i] = Emojicon.fromCodePoint(CODE_POINTS[i]);
			texts[i] = emojicons[i].getEmoji();
		}
		GridView grid = new GridView(inflater.getContext());
		grid.setNumColumns(7);
		grid.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, texts) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setGravity(Gravity.CENTER);
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object host = getParentFragment() instanceof OnEmojiconClickedListener ? getParentFragment() : getActivity();
				if (host instanceof OnEmojiconClickedListener) {
					((OnEmojiconClickedListener) host).onEmojiconClicked(emojicons[position]);
				}
			}
		});
		return grid;
	}
}
