/*
 * Login screen that prefills the account and password, checks them and signs in through
 * UserService.loginByPassword, returning RESULT_OK to its caller and finishing on success. The
 * registration and forgot-password screens are started for a result. onActivityResult either
 * finishes this screen with RESULT_OK as well or refills the fields from the extras they return.
 * On the first window focus the layout is resized once from the screen height.
 */
package com.bellarix.UI.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.server.UserService;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.user.RspLogin;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.R;

public class LoginActivity extends BaseFragmentActivity implements OnClickListener {
	private EditText accountEdit = null;
	private EditText passwordEdit = null;
	private TextView registView = null;
	private TextView forgetPasswordView = null;
	private Button loginButton = null;

	/**
	 * Guards onWindowFocusChanged so that the resizing runs only on the first focus gain and not
	 * on every later one.
	 */
	private boolean layoutAdjusted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_login);

		Intent intent = getIntent();
		String username = "";
		String password = "";
		if (null != intent) {
			username = intent.getStringExtra("username");
			password = intent.getStringExtra("password");
		}

		registView = (TextView) findViewById(R.id.tvRegist);
		registView.setOnClickListener(this);
		loginButton = (Button) findViewById(R.id.btLogin);
		loginButton.setOnClickListener(this);
		accountEdit = (EditText) findViewById(R.id.etAccount);
		accountEdit.setOnClickListener(this);
		// Every change to the account text clears the password, including programmatic setText
		// calls, so code that fills both fields must set the account first.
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
		passwordEdit.setOnClickListener(this);

		forgetPasswordView = (TextView) findViewById(R.id.tvForgetPassword);
		forgetPasswordView.setOnClickListener(this);
		// The registration link shows only when pendingRealname equals "1020". Otherwise it is
		// INVISIBLE, which still keeps its layout space.
		if (UserService.pendingRealname.equals("1020")) {
			registView.setVisibility(View.VISIBLE);
		} else {
			registView.setVisibility(View.INVISIBLE);
		}
		// The intent username is used only when it is non-null and all digits. Otherwise the
		// stored authority username is used.
		if (username != null && TextUtils.isDigitsOnly(username)) {
			accountEdit.setText(username);
		} else {
			accountEdit.setText(UserService.getAuthority().getUsername());
		}

		// This must come after the account is set, because the watcher blanks the password. A
		// five-character extra such as "12345" falls back to the stored password, while a
		// six-character one is kept.
		if (password != null && password.length() > 5) {
			passwordEdit.setText(password);
		} else {
			passwordEdit.setText(UserService.getAuthority().getPassword());
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && !layoutAdjusted) {
			layoutAdjusted = true;
			// For a 1920 px display, the logo background gets 960 px and the root is fixed at 1920
			// px.
			int screenHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getHeight();
			findViewById(R.id.logo_bg).setLayoutParams(
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / 2));
			View view = findViewById(R.id.root);
			view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight));
			view.requestLayout();
		}
	}

	@Override
	public void onClick(View v) {

		/** 注册账号 */
		if (v.getId() == R.id.tvRegist) {
			// The keyboard is hidden before leaving the screen. The current fields are passed on
			// so the registration form can start from them.
			hideKeyboard(passwordEdit);

			Intent intent = new Intent(this, RegistActivity.class);
			intent.putExtra("username", accountEdit.getText().toString().trim());
			intent.putExtra("password", passwordEdit.getText().toString().trim());
			startActivityForResult(intent, REGIST_REQUEST);
		}

		if (v.getId() == R.id.btLogin) {
			hideKeyboard(passwordEdit);
			final String username = accountEdit.getText().toString().trim();
			final String password = passwordEdit.getText().toString().trim();

			// The account must be non-empty and digits only. After trimming, the password must be
			// 6 to 16 characters inclusive, so 5 or 17 characters show a toast and send no
			// request.
			if (TextUtils.isEmpty(username) || !TextUtils.isDigitsOnly(username)) {
				Toast.makeText(this, R.string.login_please_input_phone_number, Toast.LENGTH_LONG).show();
				return;
			}

			if (password.length() < 6 || password.length() > 16) {
				Toast.makeText(this, R.string.regist_please_input_password, Toast.LENGTH_LONG).show();
				return;
			}
			// The progress dialog shown here is dismissed in both the success and the error branch
			// of the callback.
			showProgress(R.string.login_logining);
			UserService.loginByPassword(username, password, new ResponseListener() {
				@Override
				public void onResponse(Object response, XltError error) {
					handleLoginResponse((RspLogin) response, error);
				}

				public void handleLoginResponse(RspLogin loginData, XltError error) {
					if (error == null) {
						dismissProgress();

						Intent intent = new Intent();
						// An empty result intent is enough, because the caller only checks for
						// RESULT_OK.
						setResult(RESULT_OK, intent);
						finish();
					} else {
						dismissProgress();
						Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});
		}

		if (v.getId() == R.id.tvForgetPassword) {
			hideKeyboard(passwordEdit);
			Intent intent = new Intent(this, ChangePasswordActivity.class);
			// CLEAR_TOP removes any activities above an existing ChangePasswordActivity in the
			// task instead of stacking another one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, FORGET_PASSWORD_REQUEST);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Both request codes share this handling. RESULT_OK from either child ends this screen
		// with RESULT_OK as if login succeeded. Otherwise the fields are refilled by the onCreate
		// rules, and null data leaves them untouched.
		case FORGET_PASSWORD_REQUEST:
		case REGIST_REQUEST:
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			
			if(data != null){
				final String username = data.getStringExtra("username");
				final String password = data.getStringExtra("password");
				if (username != null && TextUtils.isDigitsOnly(username)) {
					accountEdit.setText(username);
				} else {
					accountEdit.setText(UserService.getAuthority().getUsername());
				}

				if (password != null && password.length() > 5) {
					passwordEdit.setText(password);
				} else {
					passwordEdit.setText(UserService.getAuthority().getPassword());
				}
			}
			break;
		default:
			break;
		}
	}

	

	/**
	 * These request codes let onActivityResult tell the registration and forgot-password results
	 * apart.
	 */
	private static final int REGIST_REQUEST = 106;
	private static final int FORGET_PASSWORD_REQUEST = 107;
}
