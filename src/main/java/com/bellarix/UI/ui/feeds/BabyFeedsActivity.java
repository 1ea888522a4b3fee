/*
 * Hosts a FeedsListFragment for one feed scope chosen by dtype: a baby (1), a class (2) or a
 * school (3). start packs the scope ids into the intent, and onCreate reads them back to set the
 * title and attach the fragment. The HostCallback methods tell the fragment to show post progress,
 * add no header, and post images to the same scope.
 */
package com.bellarix.UI.ui.feeds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevan.base.server.UserService;
import com.seldevan.base.server.bean.user.ClassData;
import com.seldevan.base.server.bean.user.SchoolData;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.R;
import com.bellarix.UI.server.bean.feeds.PostToParam;

public class BabyFeedsActivity extends BaseFragmentActivity implements FeedsListFragment.HostCallback {
	private long bbId;

	/**
	 * Each extra's key and type must match what onCreate and getPostParam read, for example bb_id
	 * as a long.
	 */
	public static void start(Context ctx, int type, long id, int classId, int schoolId) {
		Intent intent = new Intent(ctx, BabyFeedsActivity.class);
		intent.putExtra("dtype", type);
		intent.putExtra("bb_id", id);
		intent.putExtra("classId", classId);
		intent.putExtra("schoolId", schoolId);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feeds_baby);
		super.onCreate(savedInstanceState);
		bbId = getIntent().getLongExtra("bb_id", 0);
		int type = getIntent().getIntExtra("dtype", 1);
		int classId = getIntent().getIntExtra("classId", 0);
		int schoolId = getIntent().getIntExtra("schoolId", 0);
		final TextView title = (TextView) findViewById(R.id.actionbar_title);
		final String baobaoName = "动态列表";
		// Type 1 shows the baby's realname directly; types 2 and 3 use the looked-up name only
		// when its id equals the requested one and it is non-empty, otherwise the fixed fallback
		// title, which any other type also gets.
		if (type == 1) {
			title.setText(UserService.getBaobaoById(bbId).realname);
		} else if (type == 2) {

			ClassData classData = UserService.getClassById(classId);
			title.setText(classData.classid == classId && !TextUtils.isEmpty(classData.classname) ? classData.classname
					: baobaoName);
		} else if (type == 3) {
			SchoolData school = UserService.getSchoolById(schoolId);
			title.setText(school.schoolid == schoolId && !TextUtils.isEmpty(school.schoolname) ? school.schoolname
					: baobaoName);
		}else{
			title.setText(baobaoName);
		}
		// replace swaps out any fragment already in the container, so the list is rebuilt from the
		// intent's scope each time onCreate runs.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, FeedsListFragment.newInstance(type, bbId, classId, schoolId)).commit();
	}

	@Override
	public boolean showsPostProgress() {
		return true;
	}

	@Override
	public View createHeaderView(LinearLayout root) {
		return null;
	}

	@Override
	public PostToParam getPostParam() {
		// Rebuilt from the intent on every call with the same defaults as onCreate, so a missing
		// dtype gives 1 and missing ids give 0.
		return new PostToParam(getIntent().getIntExtra("dtype", 1), bbId, getIntent().getIntExtra("classId", 0),
				getIntent().getIntExtra("schoolId", 0), PostToParam.POST_IMAGE);
	}
}
