/*
 * Builds an emoji panel in code: a child emoji grid fragment fills the space above a backspace
 * button. Backspace clicks reach the host activity only if it implements the backspace listener.
 * The static helpers insert an emoji at the cursor and send a delete key to an EditText.
 */
package com.bellarix.UI.ui.feeds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * 表情面板：表情格子加退格键。点表情交给宿主的 OnEmojiconClickedListener，退格交给 OnEmojiconBackspaceClickedListener
 */
public class FeedsEmojiFragment extends Fragment {
	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	/**
	 * 评论框的宿主
	 */
	public interface OnCommentTargetListener extends OnEmojiconBackspaceClickedListener {
	}

	/**
	 * 在光标处插入表情
	 */
	public static void input(EditText editText, Emojicon emojicon) {
		if (editText == null || emojicon == null) {
			return;
		}
		// Indexes are clamped at 0 and ordered before replacing. A field with no cursor inserts at
		// the start, and a backward selection such as start 5, end 2 replaces the range 2 to 5.
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
	}

	/**
	 * 删除光标前的一个字符（或表情）
	 */
	public static void backspace(EditText editText) {
		// Only a key-down is dispatched, and the field itself decides how much text before the
		// cursor one delete removes.
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(inflater.getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		FrameLayout grid = new FrameLayout(inflater.getContext());
		// The grid container needs a generated id so the child fragment transaction can target it.
		grid.setId(View.generateViewId());
		Button backspace = new Button(inflater.getContext());
		backspace.setText("⌫");
		backspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
					((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
				}
			}
		});
		// Height 0 with weight 1 lets the grid take all the height the button leaves.
		root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1));
		root.addView(backspace);
		getChildFragmentManager().beginTransaction().replace(grid.getId(), new EmojiconGridFragment()).commit();
		return root;
	}
}
