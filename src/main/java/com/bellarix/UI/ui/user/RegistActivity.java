/*
 * Collects a phone number and a password typed twice, checks them locally, asks the user to
 * confirm the number in a dialog and then sends a registration request. onClick does the checks
 * and builds the dialog; its positive button calls submitRegist, which reads the fields again and
 * posts them through UserApi.register. A successful response clears the session-invalid flag, and
 * a failed one shows the server's message. Both the title back button and the hardware back key go
 * through finishOnce, which reopens LoginActivity when a welcome extra was passed in.
 */
package com.bellarix.UI.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.seldevan.base.server.UserService;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.server.UserApi;
import com.bellarix.UI.server.bean.user.ReqRegist;
import com.bellarix.UI.server.bean.user.RspRegist;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.bellarix.UI.R;

/**
 * 注册
 */
public class RegistActivity extends BaseFragmentActivity implements OnClickListener {

	private EditText accountEdit = null;
	private EditText passwordEdit = null;
	private EditText confirmPasswordEdit = null;
	private Button registButton = null;

	private int lastFragmentId = 0;

	private CommonAlertDialog alertDialog;
	/**
	 * Set by finishOnce so that repeated back presses start LoginActivity and call finish at most
	 * once.
	 */
	private boolean finishing = false;

	/**
	 * Welcome extra from the launching intent; when it is non-empty, leaving this screen opens
	 * LoginActivity.
	 */
	private String welcomeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_regist);

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String username = "";
		String password = "";
		if (null != intent) {
			username = intent.getStringExtra("username");
			password = intent.getStringExtra("password");
			welcomeText = intent.getStringExtra("welcome");
		}

		registButton = (Button) findViewById(R.id.btRegist);
		registButton.setOnClickListener(this);

		accountEdit = (EditText) findViewById(R.id.etAccount);
		// Any change to the account text clears the password field, so a password typed for one
		// number is not kept after the number is edited.
		accountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				passwordEdit.setText("");
			}
		});
		passwordEdit = (EditText) findViewById(R.id.etPassword);
		confirmPasswordEdit = (EditText) findViewById(R.id.etConfirmPassword);

		// passwordEdit must already be bound before this line, because clearing the account fires
		// the watcher, which clears passwordEdit.
		accountEdit.setText("");

		passwordEdit.setText("");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("lastFragmentId", lastFragmentId);
	}

	@Override
	public void onClick(View v) {

		/** 注册 */
		if (v.getId() == R.id.btRegist) {
			hideKeyboard(passwordEdit);
			final String username = accountEdit.getText().toString().trim();
			final String password = passwordEdit.getText().toString().trim();
			final String confirmPassword = confirmPasswordEdit.getText().toString().trim();

			// The number must be 11 characters, start with '1' and hold only digits: "13800138000"
			// passes, while "23800138000" or the 10-digit "1380013800" shows the phone-number
			// message.
			if (TextUtils.isEmpty(username) || username.length() != 11 || !username.substring(0, 1).equals("1")
					|| !TextUtils.isDigitsOnly(username)) {
				Toast.makeText(this, R.string.phone_number_msg, Toast.LENGTH_LONG).show();
				return;
			}

			// Trimmed length must be between 6 and 16 inclusive: a 5-character password is
			// rejected and a 16-character one is accepted.
			if (password.length() < 6 || password.length() > 16) {
				Toast.makeText(this, R.string.regist_please_input_password, Toast.LENGTH_LONG).show();
				return;
			}

			if (confirmPassword.length() < 6 || confirmPassword.length() > 16) {
				Toast.makeText(this, R.string.regist_please_input_confirm_password, Toast.LENGTH_LONG).show();
				return;
			}

			// Both entries must match exactly after trimming before the confirmation dialog is
			// shown.
			if (!password.equals(confirmPassword)) {
				Toast.makeText(this, R.string.regist_please_input_password, Toast.LENGTH_LONG).show();
				return;
			}
			// The dialog cannot be cancelled, so the user must choose: the negative button only
			// dismisses it so the fields can be edited, and the positive button submits.
			alertDialog = new CommonAlertDialog(this);
			alertDialog.setTitle(R.string.alter_title_tip);
			alertDialog.setCancelable(false);
			alertDialog.setNegativeButton(getString(R.string.regist_wrong_input_again), new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});

			alertDialog.setMessage(getString(R.string.regist_your_phone_number, username));
			alertDialog.setPositiveButton(getString(android.R.string.yes), new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					submitRegist();
				}
			});
			alertDialog.show();
		}
	}

	private void submitRegist() {
		// The values are read from the fields again at confirm time instead of being passed in
		// from onClick.
		final String username = accountEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString().trim();

		showProgress(R.string.regist_registing);
		UserApi.register(new ReqRegist(username, password), new ResponseListener() {
			@Override
			public void onResponse(Object response, XltError error) {
				handleRegistResponse((RspRegist) response, error);
			}

			public void handleRegistResponse(RspRegist registData, XltError error) {

				// On success the progress indicator is dismissed and the session flag is cleared,
				// but the screen stays open.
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
	protected int getTitleResId() {
		return R.string.regist_regist;
	}

	@Override
	protected void onBackClick() {
		finishOnce();
	}

	/**
	 * The flag makes the method idempotent: the first call may start LoginActivity and finishes
	 * the activity, and later calls do nothing.
	 */
	protected void finishOnce() {
		if (!finishing) {
			finishing = true;
			if (!TextUtils.isEmpty(welcomeText)) {
				startActivity(new Intent(this, LoginActivity.class));
			}
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key triggers onBackClick, and the event is still
		// passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackClick();
		}
		return super.onKeyDown(keyCode, event);
	}

}
