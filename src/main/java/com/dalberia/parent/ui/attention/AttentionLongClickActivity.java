/*
 * Presents three option rows in a window narrowed over the caller, with its height set to the full
 * display height and its width to 0.7 of the display width. The cancel row and a tap on the root
 * view both finish it, and the feed and delete rows are wired to the same onClick.
 */
package com.dalberia.parent.ui.attention;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.R;

public class AttentionLongClickActivity extends BaseFragmentActivity implements OnClickListener {

	private LinearLayout feedLayout ,deleteLayout ,cancelLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_attention_long_click);
		initViews();
	}

	private void initViews() {
		feedLayout = (LinearLayout) this.findViewById(R.id.layout_attention_feed);
		deleteLayout = (LinearLayout) this
				.findViewById(R.id.layout_attention_delete);
		cancelLayout = (LinearLayout) this
				.findViewById(R.id.layout_attention_cancel);
		feedLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
		findViewById(R.id.root).setOnClickListener(this);

		// On a display 1080 pixels wide the window becomes 756 pixels wide, while the 1.0 factor
		// keeps the full display height.
		Display display = getWindowManager().getDefaultDisplay();

		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.height =  (int) (display.getHeight() * 1.0); // 高度设置为屏幕的1.0
		params.width =  (int) (display.getWidth() *  0.7); // 宽度设置为屏幕的0.7
		this.getWindow().setAttributes(params);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_attention_feed) {
			
		} else if (v.getId() == R.id.layout_attention_delete) {

		} else if (v.getId() == R.id.layout_attention_cancel) {
			finish();
		} else if (v.getId() == R.id.root) {
			finish();
		}
	}
}
