/*
 * Loads growth info through GrowthInfoCache and fills in the level, the growth value, a progress
 * bar, award rows and rule rows. An error toast appears only when no info came back.
 */
package com.dalberia.parent.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.growth.AwardInfo;
import com.seldevan.base.server.bean.growth.GrowthInfo;
import com.seldevan.base.server.bean.growth.GrowthRule;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.dalberia.parent.server.GrowthInfoCache;
import com.bellarix.UI.R;

/**
 * 我的等级：等级、成长值和成长规则（bbq/mygrades）
 */
public class GrowthInfoActivity extends BaseFragmentActivity {

	public static void start(Context context) {
		context.startActivity(new Intent(context, GrowthInfoActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_growth_info);
		super.onCreate(savedInstanceState);
		GrowthInfoCache.loadGrowthInfo(new ResponseListener<GrowthInfo>() {
			@Override
			public void onResponse(GrowthInfo info, XltError error) {
				// Info is shown even if an error came with it; when both are null, nothing
				// happens.
				if (info != null) {
					show(info);
				} else if (error != null) {
					Toast.makeText(GrowthInfoActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected int getTitleResId() {
		return R.string.growth_info_title;
	}

	private void show(GrowthInfo info) {
		((TextView) findViewById(R.id.growth_level)).setText("LV" + info.level);
		((TextView) findViewById(R.id.growth_value)).setText(getString(R.string.growth_value_format, info.growthvalue,
				info.nextvalue));
		ProgressBar progress = (ProgressBar) findViewById(R.id.growth_progress);
		// The maximum is at least 1, so a next value of 0 never gives a zero maximum. Example: a
		// growth value of 150 with a next value of 300 fills half the bar.
		progress.setMax(Math.max(info.nextvalue, 1));
		progress.setProgress(info.growthvalue);
		LinearLayout awards = (LinearLayout) findViewById(R.id.growth_awards);
		// Rows are removed first, so a repeated call replaces the lists rather than appending to
		// them.
		awards.removeAllViews();
		if (info.goodsarr != null) {
			for (AwardInfo award : info.goodsarr) {
				TextView row = row(award.getAward());
				// The icon is the drawable looked up by goodsid in awardIcons, placed to the left
				// of the text.
				row.setCompoundDrawablesWithIntrinsicBounds(GrowthInfoCache.awardIcons.get(award.goodsid), 0, 0, 0);
				awards.addView(row);
			}
		}
		LinearLayout rules = (LinearLayout) findViewById(R.id.growth_rules);
		rules.removeAllViews();
		if (info.rulearr != null) {
			for (GrowthRule rule : info.rulearr) {
				// Each rule row reads as the name and a full-width colon, then descr and
				// growthdescr separated by a space.
				rules.addView(row(rule.rulename + "：" + rule.descr + " " + rule.growthdescr));
			}
		}
	}

	private TextView row(String text) {
		TextView view = new TextView(this);
		view.setText(text);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setTextColor(getResources().getColor(R.color.text_main));
		return view;
	}
}
