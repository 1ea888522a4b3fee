/*
 * Edits a baby's name, prefilled from the realname extra and confirmed by the button. The name is
 * returned trimmed as sBabyRealName with RESULT_OK. An empty or all-space entry shows a hint toast
 * and keeps the screen open.
 */
package com.dalberia.parent.ui.attention;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.R;

/**
 * 输入宝宝姓名：带入 realname，返回 sBabyRealName
 */
public class InputBabyRealNameActivity extends BaseFragmentActivity implements View.OnClickListener {
	private EditText nameEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_input_baby_realname);
		super.onCreate(savedInstanceState);
		nameEdit = (EditText) findViewById(R.id.input_baby_realname_et);
		// A missing extra leaves the field empty.
		nameEdit.setText(getIntent().getStringExtra("realname"));
		findViewById(R.id.input_baby_realname_bt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String name = nameEdit.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(this, R.string.attention_baby_realname_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("sBabyRealName", name);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected int getTitleResId() {
		return R.string.attention_baby_realname;
	}
}
