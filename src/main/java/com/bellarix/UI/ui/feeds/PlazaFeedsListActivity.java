/*
 * Shows the plaza feed list for one category, whose id, title and publish flag arrive as Intent
 * extras written by start(). onCreate reads those extras, sets the title, decides whether the
 * right publish button shows, and loads a PlazaFeedsListFragment built from a ReqListFeeds
 * carrying the id. It also prepares a PostToParam that onRightClick passes to CreateDynamicDialog.
 */
package com.bellarix.UI.ui.feeds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.seldevan.base.server.UserService;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.util.DialogHelper;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.server.bean.feeds.ReqListFeeds;
import com.bellarix.UI.ui.widget.dialog.CreateDynamicDialog;
import com.bellarix.UI.R;

public class PlazaFeedsListActivity extends BaseFragmentActivity {

	PostToParam postParam;

	/**
	 * The extra keys must match those read in onCreate; a missing id or allowpublish reads back as
	 * 0.
	 */
	public static void start(Context context, int id, String title, int allowpublish) {
		Intent intent = new Intent(context, PlazaFeedsListActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", title);
		intent.putExtra("allowpublish", allowpublish);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feeds_baby);
		initActionBar();
		int id = getIntent().getIntExtra("id", 0);
		String title = getIntent().getStringExtra("name");
		int allowpublish = getIntent().getIntExtra("allowpublish", 0);
		if(titleView != null){
			titleView.setText(title);
		}

		int visibility = View.VISIBLE;
		// 只有允许发布或管理员才显示发布按钮
		if(allowpublish != 1 && UserService.getUserInfo().ismanage != 1){
			visibility = View.GONE;
		}
		if(rightImageView != null){
			rightImageView.setVisibility(visibility);
		}
		// commitAllowingStateLoss lets the replace go ahead even after state was saved, though the
		// transaction may then be lost on restore.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, PlazaFeedsListFragment.newInstance(new ReqListFeeds(4, 0, 0, 0L, 0L, 0, id))).commitAllowingStateLoss();
		// Built once and reused by every right-button click, so each dialog gets this category's
		// title and id.
		postParam = new PostToParam(4, UserService.getActiveBaobao(), 0);
		postParam.catname = title;
		postParam.setIsPajs(id);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected int getTitleResId() {
		return R.string.plaza_title;
	}

	@Override
	protected int getRightImageResId() {
		return R.drawable.plaza_new;
	}

	@Override
	protected void onBackClick() {
		finish();
	}

	@Override
	protected void onRightClick(View v) {
		CreateDynamicDialog dialog = CreateDynamicDialog.newInstance(postParam);
		DialogHelper.showDialog(this, dialog, "PlazaPostTypeDialog");
	}
}
