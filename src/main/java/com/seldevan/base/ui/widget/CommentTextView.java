/*
 * TextView whose text can contain ClickableSpan pieces, such as names, that respond to taps. The
 * movement method set in both constructors is what routes touches to those spans. ClickSpan
 * colours a span with the link colour and drops the underline. OnCommentActionListener adds
 * nothing to ClickSpan, so subclasses still supply onClick.
 */
package com.seldevan.base.ui.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 评论文字：其中的名字等片段可点击（片段收到的 View 即本控件，数据放在它的 tag 中）
 */
public class CommentTextView extends TextView {
	/**
	 * 可点击的片段，不加下划线
	 */
	public static abstract class ClickSpan extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			// Uses the TextView's link colour for the span.
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * 评论相关操作的监听者，也可作为可点击片段
	 */
	public static abstract class OnCommentActionListener extends ClickSpan {
	}

	public CommentTextView(Context context) {
		super(context);
		// Without LinkMovementMethod, taps would not reach the spans.
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	public CommentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMovementMethod(LinkMovementMethod.getInstance());
	}
}
