/*
 * Changes the signed-in user's password either with an SMS verification code (type 1, the default)
 * or through the request that takes the code field's text together with the new password (any
 * other type). The SMS button starts a one-second Timer whose task posts message 1 to the
 * main-thread handler. The handler counts the countdown field down and restores the button at
 * zero, and timerRunning keeps a second code request from starting while a countdown is live. The
 * change button validates the two password fields and the code, calls the matching UserApi method,
 * and on success finishes with RESULT_OK.
 */
package com.bellarix.UI.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.util.AppPreferences;
import com.seldevan.base.util.DeviceInfo;
import com.bellarix.UI.server.UserApi;
import com.bellarix.UI.server.bean.user.ReqChangePasswordWithOldcode;
import com.bellarix.UI.server.bean.user.ReqChangePasswordWithSmscode;
import com.bellarix.UI.server.bean.user.ReqGetSmscode;
import com.bellarix.UI.server.bean.user.RspChangePasswordWithOldcode;
import com.bellarix.UI.server.bean.user.RspChangePasswordWithSmsCode;
import com.bellarix.UI.server.bean.user.RspGetSmscode;
import com.bellarix.UI.R;

import java.util.Timer;
import java.util.TimerTask;

public class ChangePasswordActivity extends BaseFragmentActivity implements OnClickListener
{
    private View noticeView = null;
    private LinearLayout phoneLayout = null;
	private TextView smsButton = null;
	private EditText accountInput = null;
	private EditText smsCodeInput = null;
	private EditText newPasswordInput = null;
	private EditText confirmPasswordInput = null;
	private Button changeButton = null;

	private boolean timerRunning = false;
	private int countdown = 60;

	public Timer timer = null;

	private int type = 1;

	/**
	 * Opens the screen only when the stored password equals the fixed literal and the per-user
	 * "1stRun" flag is set; otherwise the call does nothing.
	 */
	public static void start(Context context)
	{
		if ((UserService.getAuthority().getPassword().equals("123456") && AppPreferences.getInstance().isFlagEnabled("1stRun" + UserService.getUserInfo().getUsername())))
		{
			Intent intent = new Intent(context, ChangePasswordActivity.class);
			intent.putExtra("type", 1);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_change_password);
		// The layout is set before super.onCreate, so the base class's setup runs with these views
		// already inflated.
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null)
		{
			type = intent.getIntExtra("type", 1);
		}
		
		noticeView = findViewById(R.id.llNotice);

		phoneLayout = (LinearLayout) findViewById(R.id.llPhonenumber);

		smsButton = (TextView) findViewById(R.id.tvGetsmscode);
		smsButton.setOnClickListener(this);

		changeButton = (Button) findViewById(R.id.btChangePassword);
		changeButton.setOnClickListener(this);

		accountInput = (EditText) findViewById(R.id.tvAccount);
		smsCodeInput = (EditText) findViewById(R.id.etSmscode);
		newPasswordInput = (EditText) findViewById(R.id.etNewPassword);
		confirmPasswordInput = (EditText) findViewById(R.id.etConfirmPassword);

		final String account = UserService.getUserInfo().getUsername();

		if (type == 1)
		{
			// Same test as start(); clearing the flag here means the notice and skip action appear
			// at most once per account, because the next launch fails the flag check.
			if (UserService.getAuthority().getPassword().equals("123456") && AppPreferences.getInstance().isFlagEnabled("1stRun" + account))
			{
				noticeView.setVisibility(View.VISIBLE);
				AppPreferences.getInstance().clearFlag("1stRun"+account);
				// The inherited right title view becomes a skip action that closes the screen
				// without changing the password.
				rightTextView.setText(R.string.change_password_skip);
				rightTextView.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						
						finish();
					}
				});
				
			}
			else
			{
				noticeView.setVisibility(View.GONE);
			}
		}
		accountInput.setText(account);
	}

	@Override
	public void onDestroy()
	{
		// Cancelling stops further ticks from reaching the handler after the activity is gone.
		if (timer != null)
		{
			timer.cancel();
		}
		timer = null;
		super.onDestroy();
	}

	/**
	 * Created by a field initializer while the activity is constructed, so it is bound to the main
	 * thread's looper; the timer thread only posts messages, and the button changes below run on
	 * the main thread.
	 */
	public Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				// Ticks that arrive after the countdown has ended are ignored. Example: countdown
				// starts at 60 and the first tick fires at once, showing 59; the tick about 59
				// seconds later reaches 0, restores the button and cancels the timer.
				if (timerRunning)
				{
					countdown--;
					if (countdown <= 0)
					{
						smsButton.setBackgroundResource(R.drawable.btn_yellow_bg);
						smsButton.setText(R.string.change_password_get_sms_code);
						timer.cancel();
						timer = null;
						timerRunning = false;
					}
					else
					{
						smsButton.setText(countdown + getString(R.string.change_password_last_time).toString());
					}
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	};

	@Override
	protected int getTitleResId()
	{
		return R.string.change_password;
	}


	@Override
	public void onClick(View v)
	{
		final String account = accountInput.getText().toString().trim();
		final String smsCode = smsCodeInput.getText().toString().trim();
		String password = newPasswordInput.getText().toString().trim();
		String oldpassword = confirmPasswordInput.getText().toString().trim();
		if (v.getId() == R.id.tvGetsmscode)
		{
			// The account field doubles as the phone number; the code request is sent only if it
			// passes the phone-number check and no countdown is already running.
			String phone = accountInput.getText().toString().trim();
			if (!DeviceInfo.isPhoneNumber(phone))
			{
				Toast.makeText(this, R.string.change_password_please_input_phone_number, Toast.LENGTH_LONG).show();
			}
			else if (!timerRunning)
			{
				countdown = 60;
				smsButton.setBackgroundResource(R.drawable.btn_gray_bg);
				smsButton.setTextColor(getResources().getColor(R.color.text_sub));
				smsButton.setText(countdown + getString(R.string.change_password_last_time).toString());
				timerRunning = true;
				// A fresh Timer is needed each time because a cancelled java.util.Timer cannot
				// schedule new tasks.
				timer = new Timer();
				startCountdown();
				// The countdown starts before the server answers and is not reset on error; a
				// failure only shows the error message.
				UserApi.verifySmsCode(new ReqGetSmscode(phone), new ResponseListener<RspGetSmscode>()
				{

					@Override
					public void onResponse(RspGetSmscode response, XltError error)
					{
						handleResponse(response, error);
					}

					public void handleResponse(RspGetSmscode data, XltError error)
					{
						if (error != null)
						{
							Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
						}						
					}					
				});
				
			}
		}
		else if (v.getId() == R.id.btChangePassword)
		{
			// oldpassword holds the confirm field, so this checks that both entries match before
			// the length rule of 6 to 16 characters, inclusive, is applied.
			if (!password.equals(oldpassword))
			{
				Toast.makeText(this, R.string.change_password_confirm_password_not_equals, Toast.LENGTH_LONG).show();
			}
			else if (password.length() < 6 || password.length() > 16)
			{
				Toast.makeText(this, R.string.change_password_please_input_password, Toast.LENGTH_LONG).show();
			}
			else
			{
				if (type == 1)
				{
					// Codes shorter than 4 characters are rejected locally before any request is
					// made.
					if (smsCode.length() < 4)
					{
						Toast.makeText(this, R.string.change_password_please_input_sms_code, Toast.LENGTH_LONG).show();
					}
					else
					{
						showProgress(R.string.change_password_changing);
						UserApi.changePasswordWithSmscode(new ReqChangePasswordWithSmscode(account, smsCode, password, oldpassword), new ResponseListener<RspChangePasswordWithSmsCode>()
						{

							@Override
							public void onResponse(RspChangePasswordWithSmsCode response, XltError error)
							{
								handleResponse(response, error);
							}

							public void handleResponse(RspChangePasswordWithSmsCode data, XltError error)
							{
								if (error == null)
								{
									dismissProgress();
									finishWithSuccess();
								}
								else
								{
									Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
									dismissProgress();
								}
							}

						});

					}
				}
				else
				{
					showProgress(R.string.change_password_changing);
					// This path sends the code field's text as the first request argument and does
					// not check its length.
					UserApi.changePasswordWithOldcode(new ReqChangePasswordWithOldcode(smsCode, password), new ResponseListener<RspChangePasswordWithOldcode>()
					{

						@Override
						public void onResponse(RspChangePasswordWithOldcode response, XltError error)
						{
							handleResponse(response, error);
						}

						public void handleResponse(RspChangePasswordWithOldcode data, XltError error)
						{
							if (error == null)
							{
								dismissProgress();
								finishWithSuccess();
							}
							else
							{
								Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
								dismissProgress();
							}
						}

					});
				}

			}
		}
	}

	public void startCountdown()
	{
		TimerTask task = new TimerTask()
		{

			@Override
			public void run()
			{
				handler.sendEmptyMessage(1);
			}

		};

		// Zero delay means the first decrement happens right away rather than after a full second.
		timer.schedule(task, 0, 1000);// tick the countdown once per second
	}

	/**
	 * Shared success exit for both change paths: shows the confirmation toast, sets RESULT_OK and
	 * closes.
	 */
	private void finishWithSuccess()
	{
		Toast.makeText(this, R.string.change_password_ok, Toast.LENGTH_LONG).show();
		setResult(RESULT_OK, new Intent());
		finish();
	}

}
