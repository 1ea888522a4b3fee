/*
 * Takes a phone number and an SMS code and either changes the user's bound mobile or logs in by
 * mobile, returning RESULT_OK to the caller when the server call succeeds. The "BindanOther" extra
 * picks the mode: "Other" means changing the bound number, and any other value shows the
 * action-bar text and a notice dialog. Requesting a code starts a 60-second countdown in which a
 * Timer posts message 60 to tickHandler every second. On the main thread the handler lowers
 * remainingSeconds and restores the code button at zero, while countingDown stops a second timer
 * from starting while one runs.
 */
package com.dalberia.parent.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.user.RspLogin;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.util.DeviceInfo;
import com.bellarix.UI.R;
import com.bellarix.UI.server.UserApi;
import com.bellarix.UI.server.bean.user.ReqGetSmscode;
import com.bellarix.UI.server.bean.user.RspGetSmscode;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;

import java.util.Timer;
import java.util.TimerTask;

public class BindPhoneActivity extends BaseFragmentActivity implements View.OnClickListener {

	protected static final int MSG_NONE = 0;
	protected static final int MSG_TICK = 1;
	protected static final int COUNTDOWN_SECONDS = 60;

	/**
	 * Opens this screen for a result only when UserService.needsBind reports true. The return
	 * value is the opposite, so true means the caller can go on without waiting for
	 * onActivityResult.
	 */
	public static boolean startIfUnbound(Activity activity, int requestCode) {
		boolean needBind = UserService.needsBind();
		if (needBind) {
			Intent intent = new Intent(activity, BindPhoneActivity.class);
			activity.startActivityForResult(intent, requestCode);
		}
		return ! needBind;
	}

	private EditText accountEdit = null;

	private TextView getSmsCodeText = null;
	private TextView rightActionText=null;

	private TextView noticeText = null;

	private EditText smsCodeEdit = null;

	private Button bindButton = null;

	/**
	 * These three fields are changed by onClick and by tickHandler, both on the main thread; the
	 * timer thread itself only posts messages.
	 */
	private boolean countingDown = false;
	private int remainingSeconds = COUNTDOWN_SECONDS;
	public Timer countdownTimer = null;

	/**
	 * Holds the "BindanOther" extra. It is null when the intent lacks that extra, so each
	 * comparison checks for null first.
	 */
	public String bindSource = "";
	private CommonAlertDialog noticeDialog = null;

	@Override
	protected int getTitleResId() {

		return R.string.binding_tel_number;
	}

	private int initialStep = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout is set before the base class's onCreate, as in AccountInfoActivity, so the
		// lookups below find their views.
		setContentView(R.layout.activity_binding_tel_number);

		super.onCreate(savedInstanceState);
	    Intent intent = getIntent();
	    // getIntent returns the launching intent, so the "wxqq" branch applies only when it is
	    // null; a missing extra leaves bindSource null instead.
	    if(intent !=null){
		    bindSource = intent.getStringExtra("BindanOther");
	    }
	    else{
	        bindSource ="wxqq";
	    }

		smsCodeEdit = (EditText) findViewById(R.id.etSmscode);
		getSmsCodeText = (TextView) findViewById(R.id.tvGetsmscode);
		getSmsCodeText.setOnClickListener(this);

		noticeText = (TextView) findViewById(R.id.tvNotice);

		bindButton = (Button) findViewById(R.id.btBindingTelNumber);
		bindButton.setOnClickListener(this);

		accountEdit = (EditText)findViewById(R.id.etAccount);
		accountEdit.setOnClickListener(this);
		rightActionText = (TextView) findViewById(R.id.actionbar_right_text);
		rightActionText.setText(R.string.binding_tel_number_right_text);

		// In "Other" mode the action-bar text is hidden and gets no listener. Otherwise it is
		// shown and wired to onClick, the inline notice is removed, and a non-cancelable dialog
		// appears that closes only through its button.
		if(bindSource !=null && bindSource.equals("Other")){
			rightActionText.setVisibility(View.INVISIBLE);
		}
		else{
			rightActionText = (TextView) findViewById(R.id.actionbar_right_text);
			rightActionText.setVisibility(View.VISIBLE);
			rightActionText.setOnClickListener(this);

			noticeText.setVisibility(View.GONE);

			noticeDialog = new CommonAlertDialog(this);
			noticeDialog.setTitle(R.string.alter_title_tip);
			noticeDialog.setCancelable(false);
			noticeDialog.setPositiveButton(getString(R.string.binding_tel_number_i_see), new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					noticeDialog.dismiss();
				}
			});
			noticeDialog.setMessage(getString(R.string.binding_tel_number_code_notice));
			noticeDialog.show();
		}

	}

	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		// Both fields are read and trimmed on every click, whichever view was tapped.
		String username = accountEdit.getText().toString().trim();
		String smsCode = smsCodeEdit.getText().toString().trim();
		// A code request needs a number that DeviceInfo.isPhoneNumber accepts and no running
		// countdown; taps during the 60 seconds do nothing.
		if (v.getId() == R.id.tvGetsmscode) {
			if (! DeviceInfo.isPhoneNumber(username)) {
				Toast.makeText(BindPhoneActivity.this, R.string.change_password_please_input_phone_number, Toast.LENGTH_LONG)
				.show();
			}
			else if (! countingDown) {
				remainingSeconds = COUNTDOWN_SECONDS;
				getSmsCodeText.setBackgroundResource(R.drawable.btn_gray_bg);
				getSmsCodeText.setTextColor(getResources().getColor(R.color.text_sub));
				// The label is the remaining seconds followed by the suffix string, for example 60
				// plus the suffix right after the tap.
				getSmsCodeText.setText(remainingSeconds + getString(R.string.change_password_last_time).toString());
				countingDown = true;

				// A new Timer is made each time because the last one is cancelled and nulled when
				// the countdown ends; startCountdown needs this field to be non-null.
				countdownTimer = new Timer();
				startCountdown();

				// The countdown has already started, so it keeps running even if this request
				// fails; a failure only shows a toast.
				UserApi.verifySmsCode(new ReqGetSmscode(username),
						new ResponseListener<RspGetSmscode>() {

							@Override
							public void onResponse(RspGetSmscode response, XltError error) {
								handleResult(response, error);
							}

							public void handleResult(RspGetSmscode response, XltError error) {
								if (null != error) {
									Toast.makeText(getApplicationContext(), error.getMessage(),
											Toast.LENGTH_LONG).show();
								}
							}
						});
			}
		}
		else if (clickId == R.id.btBindingTelNumber) {
			// The checks run in order: a non-empty, digits-only number, then a code of at least 4
			// characters, then a number different from the current username. The first failure
			// shows its toast and stops, so a code "123" is rejected before the number comparison.
			if (TextUtils.isEmpty(username)
					|| !TextUtils.isDigitsOnly(username)) {
				Toast.makeText(BindPhoneActivity.this, R.string.login_please_input_phone_number, Toast.LENGTH_LONG)
						.show();
			}
			else if ( smsCode.length()<4) {
				Toast.makeText(BindPhoneActivity.this, R.string.change_password_please_input_sms_code, Toast.LENGTH_LONG)
						.show();
			}
			else if (username.equals(UserService.getUserInfo().username)) {
				Toast.makeText(BindPhoneActivity.this, R.string.account_this_phonenumber_has_binded, Toast.LENGTH_LONG)
						.show();
			}
			else {
				hideKeyboard(smsCodeEdit);
				if(bindSource!=null && bindSource.equals("Other")){
					showProgress(R.string.binding_tel_number_binding);
					UserService.changeBindMobile(username, smsCode,
							new ResponseListener<String>() {

								@Override
								public void onResponse(String response, XltError error) {
									handleResult(response, error);
								}

								public void handleResult(String response, XltError error) {
									if (error == null) {
										dismissProgress();
										// Keeps the cached member username in step with the new
										// number before RESULT_OK returns to the caller.
										UserService.loginResponse.member.username = accountEdit.getText().toString().trim();
										Intent i = new Intent();
										BindPhoneActivity.this.setResult(Activity.RESULT_OK, i);
										finish();
									} else {
										dismissProgress();
										Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
									}
								}
							});
				}
				else{
					showProgress(R.string.binding_tel_number_binding);
					// In any mode other than "Other", the number and code log the user in by
					// mobile, and success also returns RESULT_OK.
					UserService.loginByMobile(username, smsCode,
							new ResponseListener<RspLogin>() {

								@Override
								public void onResponse(RspLogin response, XltError error) {
									handleResult(response, error);
								}

								public void handleResult(RspLogin response, XltError error) {
									if (error == null) {
										dismissProgress();
										Intent i = new Intent();
										BindPhoneActivity.this.setResult(Activity.RESULT_OK, i);
										finish();
									} else {
										dismissProgress();
										Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
									}
								}
							});

				}
			}
		} else if (v.getId() == R.id.actionbar_right_text) {
			showProgress("");
			// The action-bar text calls loginByMobile with an empty number and code, and on
			// success returns RESULT_OK just as a finished bind does.
			UserService.loginByMobile("", "", new ResponseListener<RspLogin>() {

				@Override
				public void onResponse(RspLogin response, XltError error) {
					handleResult(response, error);
				}

				public void handleResult(RspLogin response, XltError error) {
					if (error == null) {
						dismissProgress();

						Intent i = new Intent();
						BindPhoneActivity.this.setResult(Activity.RESULT_OK, i);
						finish();
					} else {
						dismissProgress();
						Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	/**
	 * Built without a Looper argument, so it is tied to the thread that creates the activity, the
	 * main thread, and its view updates run there even though the Timer fires on a background
	 * thread.
	 */
	public Handler tickHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Each tick lowers the counter. The timer's first run has no delay, so the label drops
			// to 59 at once, and the 60th tick reaches 0, restores the button, cancels the timer
			// and clears countingDown. Ticks still queued after the cancel are ignored because
			// countingDown is then false.
			case 60:
				if (countingDown) {
					remainingSeconds--;
					if (0 >= remainingSeconds) {
						getSmsCodeText.setBackgroundResource(R.drawable.btn_yellow_bg);
						getSmsCodeText.setText(R.string.change_password_get_sms_code);
						countdownTimer.cancel();
						countdownTimer = null;
						countingDown = false;
					}
					else {
						getSmsCodeText.setText(remainingSeconds + getString(R.string.change_password_last_time).toString());
					}
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * Schedules a repeating task with no initial delay and a 1000 ms period that only posts
	 * message 60 to tickHandler; countdownTimer must be set before this is called.
	 */
	public void startCountdown() {

		countdownTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				tickHandler.sendEmptyMessage(60);
			}
		}, 0, 1000);
	}

}
