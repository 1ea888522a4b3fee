/*
 * Screen where the user types a request code and submits it for verification. The verify button
 * calls verifyRequestCode, which shows progress and posts the trimmed code through UserApi. A
 * successful response clears the session-invalid flag, and a failed one shows the server's
 * message. Leaving with the back button or the back key marks the session invalid before
 * finishing, while the right title button only finishes.
 */
package com.bellarix.UI.ui.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.server.UserApi;
import com.bellarix.UI.server.bean.user.ReqVerifyrequestcode;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.bellarix.UI.R;

public class RegistRequestActivity extends BaseFragmentActivity implements OnClickListener {

	private CommonAlertDialog alertDialog;
	
	private EditText requestCodeEdit = null;
	private Button verifyButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_regist_request);

		super.onCreate(savedInstanceState);

		requestCodeEdit = (EditText) findViewById(R.id.etrequestcode);
		verifyButton = (Button) findViewById(R.id.btVerify);
		verifyButton.setOnClickListener(this);

	}
	
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRightClick(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btVerify) {
					verifyRequestCode();
		}
	}

	@Override
	protected int getTitleResId() {
		return R.string.regist_input_request_code;
	}
	
	private void verifyRequestCode() {
			
			// The code is trimmed but not checked for being empty before it is sent.
			final String requestcode = requestCodeEdit.getText().toString().trim();
	
			showProgress(R.string.regist_request_verifying);
			UserApi.verifyRequestCode(new ReqVerifyrequestcode(requestcode), new ResponseListener() {
				@Override
				public void onResponse(Object response, XltError error) {
					handleVerifyResponse((BaobaoData) response, error);
				}
	
				public void handleVerifyResponse(BaobaoData baobaoData, XltError error) {
	
					// Success does not close the screen; it only dismisses progress and clears the
					// session-invalid flag.
					if (error == null) {
						dismissProgress();
						UserService.setSessionInvalid(false);
					} else {
						Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
						dismissProgress();
					}
	
				}
			});
	
		}

	@Override
	protected void onBackClick() {
			// Leaving by back sets the session invalid, the opposite of what the success path
			// does.
			UserService.setSessionInvalid(true);
			finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key is handled, and the event is still passed to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackClick();
		}
		return super.onKeyDown(keyCode, event);
	}

}
