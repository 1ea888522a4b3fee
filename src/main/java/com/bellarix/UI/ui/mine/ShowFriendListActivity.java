/*
 * Shows one family member of the active baby: avatar, nickname, post and photo counts, relation
 * name and whether a parent-child card was bought. The member's uid comes from the "uid" extra set
 * by start. loadFriends fills MineDataCache from MineApi only when the cached list is empty, then
 * bindFriendData looks the uid up in it. The edit button opens ModifyFriendsActivity, and its
 * visibility depends on the active baby's qx, the member's authority and whether the member is the
 * current user. FriendsChangedEvent either closes the screen (id -1) or switches to another uid
 * and reloads.
 */
package com.bellarix.UI.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.CircleImageView;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.SkinManager;
import com.bellarix.UI.event.FriendsChangedEvent;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.bean.mine.FriendsData;
import com.bellarix.UI.server.bean.mine.ReqFriendsList;
import com.bellarix.UI.server.bean.mine.RspFriendsList;
import com.bellarix.UI.ui.feeds.ModifyFriendsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

public class ShowFriendListActivity extends BaseFragmentActivity implements
		OnClickListener {
	private LinearLayout rightLayout;

	private LinearLayout parentChildLayout;
	private LinearLayout babyInfoLayout;

	private CircleImageView photoView;
	private TextView nameView;
	private TextView releaseDynamicView;
	private TextView uploadPhotoView;
	private TextView parentChildCardView;
	private TextView relationView;
	/**
	 * 0 means no member selected; loadFriends does nothing while uid is not positive.
	 */
	private long uid = 0;

	public static void start(Context context, long uid) {
		Intent intent = new Intent(context, ShowFriendListActivity.class);
		intent.putExtra("uid", uid);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mine_show_friendlist_info);
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);

		initViews();
		loadFriends();
	}

	private void initViews() {
		rightLayout = (LinearLayout) findViewById(R.id.layout_right);
		// Kept hidden until bindFriendData decides whether this user may edit the member.
		rightLayout.setVisibility(View.GONE);

		parentChildLayout = (LinearLayout) findViewById(R.id.layout_parent_child_card);
		parentChildLayout.setOnClickListener(this);

		babyInfoLayout = (LinearLayout) findViewById(R.id.layout_baby_info);
		babyInfoLayout.setOnClickListener(this);

		photoView = (CircleImageView) findViewById(R.id.iv_photo);
		nameView = (TextView) findViewById(R.id.tv_name);
		releaseDynamicView = (TextView) findViewById(R.id.tv_release_dynamic);
		uploadPhotoView = (TextView) findViewById(R.id.tv_upload_photo);
		parentChildCardView = (TextView) findViewById(R.id.tv_parent_child_card);
		relationView = (TextView) findViewById(R.id.tv_relationName);

		View actionbarView = findViewById(R.id.actionbar);
		// SkinManager maps the drawable to the current skin's variant before it is applied to the
		// action bar.
		int maped_actionbar = SkinManager.getInstance().mapResourceId(
				R.drawable.main_bg_repeat);
		actionbarView.setBackgroundResource(maped_actionbar);

		findViewById(R.id.layout_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		rightLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ShowFriendListActivity.this,
						ModifyFriendsActivity.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
			}
		});

		Intent intent = getIntent();

		// Only a positive extra is taken, so a missing or zero uid leaves the screen unbound.
		if (null != intent && intent.getLongExtra("uid", 0) > 0) {
			uid = intent.getLongExtra("uid", 0);
		}

	}

	private void loadFriends() {
		if (uid > 0) {
			// A non-empty cache is used as is and is never refreshed here; only an empty one
			// triggers a fetch for the active baby's uid.
			if (MineDataCache.getInstance().getFriends().isEmpty()) {
				showProgress(R.string.global_list_loading);
				ReqFriendsList req = new ReqFriendsList(UserService.getActiveBaobao().getUid());
				MineApi.getFriendsList(req, new ResponseListener() {

					@Override
					public void onResponse(Object response, XltError error) {
						RspFriendsList result = (RspFriendsList) response;
						handleResponse(result, error);
					}

					public void handleResponse(RspFriendsList result,
							XltError error) {
						dismissProgress();
						// The progress dialog is closed either way; on error or a null list
						// nothing is cached and the views stay as they were.
						if (error == null && result.qyarr != null) {
							MineDataCache.getInstance().setFriends(result.qyarr);
							bindFriendData();
						}
					}
				});
			} else {
				bindFriendData();
			}
		}
	}

	private void bindFriendData() {
		FriendsData friendInfo = MineDataCache.getInstance().getFriendById(uid);
		// A uid missing from the cache hides the edit button, shows not bought and loads an empty
		// URL into the avatar view.
		if (friendInfo == null) {
			rightLayout.setVisibility(View.GONE);
			parentChildCardView.setText("未购买");
			ImageLoader.getInstance().displayImage("", photoView,ImageOptions.avatar);
		} else {
			// Rules apply in order, each able to hide the button: qx 1 or 2 shows it; a member
			// with authority 1 hides it unless qx is 1; the current user's own entry always hides
			// it. E.g. qx 2 with authority 1 gives hidden, qx 1 with authority 1 gives visible.
			final int qx = UserService.getActiveBaobao().getQx();

			if (qx == 1 || qx == 2) {
				rightLayout.setVisibility(View.VISIBLE);
			} else {
				rightLayout.setVisibility(View.GONE);
			}
			
			if (friendInfo.getAuthority() == 1 && qx != 1) {
				rightLayout.setVisibility(View.GONE);
			}

			if (friendInfo.uid == UserService.getUserInfo().getUid()) {
				rightLayout.setVisibility(View.GONE);
			}
			if (friendInfo != null) {
				ImageLoader.getInstance().displayImage(friendInfo.avatar,
						photoView, ImageOptions.avatar);
				nameView.setText(friendInfo.nickname);
				releaseDynamicView.setText(friendInfo.fbdt_num);
				uploadPhotoView.setText(friendInfo.pic_num);
				relationView.setText(friendInfo.gxname);
				// Only qzb_flag "1" shows bought; null, empty and any other value show not bought.
				if (TextUtils.isEmpty(friendInfo.qzb_flag)) {
					parentChildCardView.setText("未购买");
				} else {
					if (friendInfo.qzb_flag.equals("1")) {
						parentChildCardView.setText("已购买");
					} else {
						parentChildCardView.setText("未购买");
					}
				}
			}
		}
	}

	public void onEventMainThread(FriendsChangedEvent event) {
		if (event != null) {
			// An id of -1 closes this screen; any other id becomes the shown member.
			if (event.id == -1) {
				finish();
			} else {
				this.uid = event.id;
				loadFriends();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected int getTitleResId() {
		return 0;
	}

	@Override
	protected int getRightImageResId() {
		return R.drawable.mine_modify;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// the parent-child card row has no action
		if (id != R.id.layout_parent_child_card && id == R.id.layout_baby_info) {
			Intent intent = new Intent(this,ShowBabyInfoActivity.class);
			intent.putExtra("uid", uid);
			startActivity(intent);
		}
	}
}
