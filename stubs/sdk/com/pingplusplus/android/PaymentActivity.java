/*
 * Stand-in for the Ping++ payment SDK's PaymentActivity, reached through the manifest alias
 * <package>.wxapi.WXPayEntryActivity. Alipay and WeChat Pay cannot be reached here: every payment
 * answers unpaid (pay_result = "cancel"). Only a test may change the answer, through answerForTest.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	private static String answer = "cancel";

	/** For tests only: the pay_result the next payments answer. */
	public static void answerForTest(String result) {
		answer = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", answer));
		finish();
	}
}
