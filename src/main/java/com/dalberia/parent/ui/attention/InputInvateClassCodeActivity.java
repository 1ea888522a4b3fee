/*
 * Sends the entered invite code, with the baby id from the baobaouid extra (0 if absent), to
 * AttentionApi.applyAddToClass. A progress indicator covers the request. On success the screen
 * shows a toast, returns RESULT_OK and closes; on error it shows the server message and stays open
 * for another try.
 */
package com.dalberia.parent.ui.attention;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.dalberia.parent.server.AttentionApi;
import com.dalberia.parent.server.bean.attention.ApplyAddtoClassRecvPackage;
import com.dalberia.parent.server.bean.attention.ApplyAddtoClassSendPackage;
import com.bellarix.UI.R;

/**
 * 用班级邀请码为宝宝（baobaouid）申请加入班级（93）
 */
public class InputInvateClassCodeActivity extends BaseFragmentActivity implements View.OnClickListener {
	private EditText codeEdit;
	private long baobaoUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_input_invate_code);
		super.onCreate(savedInstanceState);
		baobaoUid = getIntent().getLongExtra("baobaouid", 0);
		codeEdit = (EditText) findViewById(R.id.input_invate_code_etrequestcode);
		findViewById(R.id.input_invate_code_btVerify).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String code = codeEdit.getText().toString().trim();
		if (code.length() == 0) {
			Toast.makeText(this, R.string.regist_input_request_code, Toast.LENGTH_SHORT).show();
			return;
		}
		// The progress is dismissed in the callback on both paths, so each shown progress is
		// closed.
		showProgress(R.string.regist_request_verifying);
		AttentionApi.applyAddToClass(new ApplyAddtoClassSendPackage(baobaoUid, code),
				new ResponseListener<ApplyAddtoClassRecvPackage>() {
					@Override
					public void onResponse(ApplyAddtoClassRecvPackage applied, XltError error) {
						dismissProgress();
						if (error == null) {
							// The application context is used because the activity finishes right
							// after, while the long toast should stay visible.
							Toast.makeText(getApplicationContext(), "已经向老师发出申请，等待老师审核中", Toast.LENGTH_LONG).show();
							setResult(RESULT_OK);
							finish();
						} else {
							Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	protected int getTitleResId() {
		return R.string.attention_input_class_code;
	}
}
