/* Stand-in for Tencent XG push: the SDK's activity that opens a clicked notification; it only closes. */
package com.tencent.android.tpush;

import android.app.Activity;
import android.os.Bundle;

public class XGPushActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
