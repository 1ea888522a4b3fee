/*
 * Builds its whole layout in code: a padded vertical column of title, message and a row of two
 * buttons. The title and both buttons stay hidden until their setters run, so a dialog given only
 * a message shows just the text.
 */
package com.bellarix.UI.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用提示框：标题、内容和最多两个按钮，按钮点击由调用方处理（包括关闭）
 */
public class CommonAlertDialog extends Dialog {
	private final TextView titleView;
	private final TextView messageView;
	private final Button negativeButton;
	private final Button positiveButton;

	public CommonAlertDialog(Context context) {
		super(context);
		// This has to run before setContentView; Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// Converts 16 density-independent pixels to px: at density 2.0 this is 32.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		titleView = new TextView(context);
		titleView.setVisibility(View.GONE);
		messageView = new TextView(context);
		LinearLayout buttons = new LinearLayout(context);
		negativeButton = new Button(context);
		negativeButton.setVisibility(View.GONE);
		positiveButton = new Button(context);
		positiveButton.setVisibility(View.GONE);
		// Width 0 with weight 1 splits the row evenly between visible buttons. A GONE button takes
		// no space, so a lone button spans the full row. The -2 is WRAP_CONTENT for the height.
		buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, -2, 1));
		buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, -2, 1));
		root.addView(titleView);
		root.addView(messageView);
		root.addView(buttons);
		setContentView(root);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getContext().getString(titleId));
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setMessage(int messageId) {
		messageView.setText(messageId);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		negativeButton.setText(text);
		// Replaces any earlier listener; clicking never dismisses the dialog by itself.
		negativeButton.setOnClickListener(listener);
		negativeButton.setVisibility(View.VISIBLE);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		positiveButton.setText(text);
		positiveButton.setOnClickListener(listener);
		positiveButton.setVisibility(View.VISIBLE);
	}
}
