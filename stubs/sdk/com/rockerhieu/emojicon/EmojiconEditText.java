/*
 * Stand-in for the emojicon library's EmojiconEditText: the library drew emoji as images in the
 * text; Android draws them itself now, so this is a plain EditText (emojicon* attributes ignored).
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {
	public EmojiconEditText(Context context) {
		super(context);
	}

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
