/*
 * Lets the user pick one of two authority levels, 2 (administrator) or 3 (ordinary relative), and
 * hands the choice back to the calling screen. onCreate inflates the layout and binds the two
 * clickable rows, then initData takes the starting level from the intent and highlights it.
 * Tapping a row stores the level, sets an OK result carrying its id and name, and finishes.
 */
package com.bellarix.UI.ui.feeds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevan.base.server.UserService;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.R;

/**
 * 设置权限界面
 * 
 */
public class AuthoritySetActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private LinearLayout layoutAdmin;
	private TextView tvAdmin;
	private ImageView ivAdmin;
	private LinearLayout layoutAudience;
	private TextView tvAudience;
	private ImageView ivAudience;

	// 权限等级,默认为普通亲友
	// 2:管理员; 3:普通亲友;
	private int authorityId = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before initViews runs, since its findViewById lookups need the
		// inflated views.
		setContentView(R.layout.feeds_authority_set_info);
		super.onCreate(savedInstanceState);
		initViews();
		initData();
	}

	private void initViews() {
		layoutAdmin = (LinearLayout) findViewById(R.id.layout_admin);
		tvAdmin = (TextView) findViewById(R.id.tv_admin);
		ivAdmin = (ImageView) findViewById(R.id.iv_admin);
		layoutAudience = (LinearLayout) findViewById(R.id.layout_audience);
		tvAudience = (TextView) findViewById(R.id.tv_audience);
		ivAudience = (ImageView) findViewById(R.id.iv_audience);
		layoutAdmin.setOnClickListener(this);
		layoutAudience.setOnClickListener(this);

	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives 3, and a value of 0 or below leaves the field at 3; any
			// positive value is kept, even one other than 2 or 3.
			int authorityId_ = intent.getIntExtra("authorityId", 3);
			if (authorityId_ > 0) {
				authorityId = intent.getIntExtra("authorityId", 3);
			}
		}

		// When the active baby's getQx() is 2, the administrator row is hidden, so only the
		// ordinary-relative row can be chosen here.
		if (UserService.getActiveBaobao().getQx() == 2) {
			findViewById(R.id.layout_admin).setVisibility(View.GONE);
		}

		// Any level other than 2, such as 3 or an unexpected 5, highlights the ordinary-relative
		// row.
		highlightAuthority(authorityId == 2 ? true : false);
	}

	private void highlightAuthority(boolean isAdminister) {
		// 是否是管理员
		if (isAdminister) {
			tvAdmin.setTextColor(getResources().getColor(
					R.color.feeds_highlight_text));
			ivAdmin.setVisibility(View.VISIBLE);
			tvAudience.setTextColor(getResources().getColor(R.color.gray1));
			ivAudience.setVisibility(View.GONE);
		} else {
			tvAudience.setTextColor(getResources().getColor(
					R.color.feeds_highlight_text));
			ivAudience.setVisibility(View.VISIBLE);
			tvAdmin.setTextColor(getResources().getColor(R.color.gray1));
			ivAdmin.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// text值
		String authorityName = "";
		int id = v.getId();
		// A click from any other view keeps the current authorityId and returns an empty
		// authorityName.
		if (id == R.id.layout_admin) {
			// 2:管理员;
			authorityId = 2;
			authorityName = "管理员";
		} else if (id == R.id.layout_audience) {
			// 3:普通亲友;
			authorityId = 3;
			authorityName = "普通亲友";
		}
		// 返回设置权限界面
		highlightAuthority(authorityId == 2 ? true : false);

		// The caller reads both the numeric level and its display name from these result extras.
		Intent intent = new Intent();
		intent.putExtra("authorityId", authorityId);
		intent.putExtra("authorityName", authorityName);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected int getTitleResId() {
		return R.string.fix_family_info_duty;
	}

	@Override
	protected void onBackClick() {
		finish();
	}

	@Override
	protected int getRightImageResId() {
		return 0;
	}

}
