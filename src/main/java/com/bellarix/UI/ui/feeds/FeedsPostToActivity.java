/*
 * Lets the user pick where a feed post goes and hands the choice back to the caller. The static
 * start method launches the screen for a result, with request code 1007 and a PostToParam under
 * "key_post_to". onCreate reads that parameter back, closes at once if it is missing, and
 * highlights the option that matches its dtype. A click on an option writes the matching dtype
 * into the same object, returns it under the same key with RESULT_OK, and closes with no
 * transition, as the back press also does.
 */
package com.bellarix.UI.ui.feeds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.R;

public class FeedsPostToActivity extends BaseFragmentActivity implements View.OnClickListener {

	public static void start(Activity activity, PostToParam param) {
		Intent intent = new Intent(activity, FeedsPostToActivity.class);
		intent.putExtra("key_post_to", param);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivityForResult(intent, 1007);
	}

	private PostToParam postParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feeds_post_to);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		if (intent != null) {
			postParam = (PostToParam) intent.getSerializableExtra("key_post_to");
			if (null == postParam) {
				finish();
				return;
			}
		} else {
			finish();
			return;
		}

		bindOptions();
	}

	private void bindOptions() {
		int selectedId = R.id.post_bb;
		// Any dtype other than 2 or 3 falls through to case 1, which keeps "post_bb" as the
		// selected option; for example, dtype 2 selects "post_class" instead.
		switch (postParam.dtype) {
		default:
		case 1:
			break;
		case 2:
			selectedId = R.id.post_class;
			break;
		case 3:
			selectedId = R.id.post_school;
			break;
		}
		bindOption(R.id.post_class, selectedId, R.string.feeds_list_class);
		bindOption(R.id.post_bb, selectedId, R.string.feeds_list_bb);
	}

	/**
	 * Sets this activity as the option's click handler. Only when the option's id equals
	 * selectedId does it get the yellow background, white text and a visible check mark.
	 */
	private void bindOption(int id, int selectedId, int titleId) {
		final View classView = findViewById(id);
		classView.setOnClickListener(this);

		TextView classText = (TextView) classView.findViewById(R.id.post_to);
		if (selectedId == id) {
			classView.setBackgroundResource(R.drawable.btn_yellow_bg);
			classText.setTextColor(0xffffffff);
			classView.findViewById(R.id.checked).setVisibility(View.VISIBLE);
		}
		classText.setText(titleId);
	}

	@Override
	protected int getTitleResId() {
		return R.string.post_to;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.post_bb) {
			postParam.dtype = 1;
		}
		if (id == R.id.post_school) {
			postParam.dtype = 3;
		}
		if (id == R.id.post_class) {
			postParam.dtype = 2;
		}

		Intent intent = new Intent();
		intent.putExtra("key_post_to", postParam);
		setResult(RESULT_OK, intent);
		finish();
		this.overridePendingTransition(0, 0);
	}
}
