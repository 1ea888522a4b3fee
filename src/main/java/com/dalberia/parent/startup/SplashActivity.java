/*
 * next() picks the first screen after launch, checked in this order: the guide when its flag is
 * set, MainActivity directly, a silent re-login before MainActivity, or the login screen. Guide
 * and login run for a result, and onActivityResult either continues the chain or finishes on
 * anything but RESULT_OK.
 */
package com.dalberia.parent.startup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.user.RspLogin;
import com.seldevan.base.util.AppPreferences;
import com.dalberia.parent.ui.GuideAnimActivity;
import com.dalberia.parent.ui.MainActivity;
import com.dalberia.parent.ui.view.SplashLayout;
import com.bellarix.UI.R;
import com.bellarix.UI.ui.user.LoginActivity;

/**
 * 启动页：首次安装先看引导动画；需要时用保存的账号重新登录，没有可用账号时打开登录页；然后进入首页
 */
public class SplashActivity extends Activity {
	private static final int REQUEST_GUIDE = 1;
	private static final int REQUEST_LOGIN = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SplashLayout splash = new SplashLayout(this);
		setContentView(splash);
		// Posting waits for layout, so the width check shows whether the splash has been measured
		// before images are set.
		splash.post(new Runnable() {
			@Override
			public void run() {
				if (splash.getWidth() > 0) {
					splash.setImageResource(R.drawable.baby_default_cover, R.drawable.bb_defaullt_logo,
							R.drawable.growth_medal_newhand);
				}
			}
		});
		// Only first creation starts the chain; after recreation, a pending result still arrives
		// in onActivityResult.
		if (savedInstanceState == null) {
			next();
		}
	}

	private void next() {
		if (AppPreferences.getInstance().isFlagEnabled("welcomebook")) {
			startActivityForResult(new Intent(this, GuideAnimActivity.class), REQUEST_GUIDE);
		} else if (!UserService.shouldRefresh()) {
			openMain();
		} else if (!UserService.isSessionInvalid()) {
			// 致命错误时 UserService 结束会话，启动页会重新打开并进入登录页
			UserService.loginWithCurrentAuthority(new ResponseListener<RspLogin>() {
				@Override
				public void onResponse(RspLogin response, XltError error) {
					// Main opens whether or not the re-login succeeded.
					openMain();
				}
			});
		} else {
			startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			finish();
		} else if (requestCode == REQUEST_GUIDE) {
			// next() checks the welcomebook flag again, so the guide opens again if the flag is
			// still enabled.
			next();
		} else if (requestCode == REQUEST_LOGIN) {
			openMain();
		}
	}

	private void openMain() {
		// Stops a late callback from starting a second MainActivity once the splash is already
		// finishing.
		if (!isFinishing()) {
			// The splash intent's extras are forwarded to MainActivity.
			startActivity(new Intent(this, MainActivity.class).putExtras(getIntent()));
			finish();
		}
	}
}
