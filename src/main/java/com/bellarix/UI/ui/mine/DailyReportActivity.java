/*
 * Hosts DailyGrowthFragment in a plain container. start records the chosen baby through
 * UserService.selectBaobao and passes no extras, so that selection is the activity's only input.
 */
package com.bellarix.UI.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bellarix.UI.R;
import com.bellarix.UI.ui.feeds.DailyGrowthFragment;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.ui.BaseFragmentActivity;

/**
 * 宝宝的日报月历（DailyGrowthFragment），点某天看当天日报
 */
public class DailyReportActivity extends BaseFragmentActivity {

	public static void start(Context context, BaobaoData baby) {
		UserService.selectBaobao(baby.uid);
		context.startActivity(new Intent(context, DailyReportActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_daily_growth);
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, DailyGrowthFragment.newInstance()).commit();
		}
	}

	@Override
	protected int getTitleResId() {
		return R.string.feeds_daily_report;
	}

	@Override
	protected void onBackClick() {
		finish();
	}
}
