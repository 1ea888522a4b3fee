/*
 * Lets the user edit or delete one friend, chosen by a positive "uid" long extra. The form is
 * filled from MineDataCache, fetching the friend list first when the cache is empty. Relation and
 * authority are picked in SelectRelationActivity and AuthoritySetActivity, whose results return
 * through onActivityResult into relationId, relationLabel and authority. Saving or deleting calls
 * MineApi; on a res of 1 the cached FriendsData is patched or removed, a FriendsChangedEvent is
 * posted so FriendsFragment reloads, and the activity finishes. Any other outcome keeps the screen
 * open and may toast a message.
 */
package com.bellarix.UI.ui.feeds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.event.FriendsChangedEvent;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.bean.mine.FriendsData;
import com.bellarix.UI.server.bean.mine.ReqFriendsList;
import com.bellarix.UI.server.bean.mine.RspFriendsList;
import com.bellarix.UI.server.bean.mine.RspPersonalInfo;
import com.bellarix.UI.ui.mine.MineDataCache;
import com.bellarix.UI.ui.user.SelectRelationActivity;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

/**
 * 修改亲友信息
 * 
 */
public class ModifyFriendsActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Request codes that let onActivityResult tell the relation result from the authority result.
	 */
	private final static int REQUEST_RELATION = 300;
	private final static int REQUEST_AUTHORITY = 301;
	private LinearLayout relationLayout;
	private LinearLayout authorityLayout;
	private EditText nicknameEdit;
	private TextView relationName;
	private TextView authorityText;
	private Button saveButton;

	/**
	 * 0 means no uid was supplied, in which case fillFriendInfo leaves the form blank.
	 */
	private long friendUid = 0; // 亲友的Uid
	/**
	 * -1 means no relation is chosen yet; saveFriend refuses to send while it is -1 or
	 * relationLabel is empty.
	 */
	private int relationId = -1; // 亲友的关系
	private String relationLabel = "";
	/**
	 * Sent unchanged when neither the cached friend nor AuthoritySetActivity supplies a value; 3
	 * is also the fallback when a result lacks authorityId.
	 */
	private int authority = 3; // 设置的权限

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate; initViews follows it and uses the inherited
		// rightImageView, and loadFriendInfo needs the views initViews has found.
		setContentView(R.layout.feeds_modify_friends_info);
		super.onCreate(savedInstanceState);
		initViews();
		loadFriendInfo();
	}

	@Override
	protected int getTitleResId() {
		return R.string.feeds_modify_friends_title;
	}

	@Override
	protected int getRightImageResId() {
		return R.drawable.delete;
	}

	private void initViews() {
		nicknameEdit = (EditText) findViewById(R.id.et_nickname);
		relationLayout = (LinearLayout) findViewById(R.id.layout_relation);
		relationLayout.setOnClickListener(this);
		relationName = (TextView) findViewById(R.id.tv_relation_name);

		authorityLayout = (LinearLayout) findViewById(R.id.layout_authority_set);
		authorityLayout.setOnClickListener(this);
		authorityText = (TextView) findViewById(R.id.tv_authority);

		// The right action-bar image, drawn from getRightImageResId, acts as the delete button
		// through onClick.
		rightImageView.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.bt_save);
		saveButton.setOnClickListener(this);

		((ImageView) findViewById(R.id.actionbar_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(v);
				onBackClick();
			}
		});

	}

	private void loadFriendInfo() {
		Intent intent = getIntent();
		if (null != intent) {
			// Only a positive value is taken, so a missing extra or a value of 0 or below leaves
			// friendUid at 0.
			if (intent.getLongExtra("uid", 0) > 0) {
				this.friendUid = intent.getLongExtra("uid", 0);
			}
		}
		// With a non-empty cache no request is made, so a friend missing from it leaves the form
		// blank. Otherwise the list is fetched, cached and used; on an error or a null qyarr only
		// the progress dialog is dismissed.
		if (!MineDataCache.getInstance().getFriends().isEmpty()) {
			fillFriendInfo();
		} else {
			showProgress(R.string.global_list_loading);
			MineApi.getFriendsList(new ReqFriendsList(UserService.getActiveBaobao().getUid()),
					new ResponseListener<RspFriendsList>() {
						@Override
						public void onResponse(RspFriendsList result, XltError error) {
							handleResponse(result, error);
						}

						public void handleResponse(RspFriendsList result, XltError error) {
							if (error == null && result.qyarr != null) {
								MineDataCache.getInstance().setFriends(result.qyarr);
								fillFriendInfo();
							}
							dismissProgress();
						}
					});
		}
	}

	private void fillFriendInfo() {
		// Fields change only when the friend is found, so if it is not, relationId stays -1 and
		// saving stays blocked.
		if (this.friendUid > 0) {
			FriendsData friend = MineDataCache.getInstance().getFriendById(friendUid);
			if (null != friend) {
				nicknameEdit.setText(friend.nickname);
				relationName.setText(friend.gxname);
				authorityText.setText(friend.getAuthorityName());
				this.relationId = friend.getRelationId();
				this.relationLabel = friend.gxname;
				this.authority = friend.getAuthority();
			}
		}
	}

	@Override
	public void onClick(View v) {
		hideKeyboard(v);
		int id = v.getId();
		// The checks are separate ifs, but the view ids differ, so at most one branch runs per
		// click.
		if (id == R.id.layout_relation) {
			Intent intent = new Intent(ModifyFriendsActivity.this, SelectRelationActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("iRelation", this.relationId);
			intent.putExtra("sRelation", this.relationLabel);
			startActivityForResult(intent, REQUEST_RELATION);
		}
		if (id == R.id.layout_authority_set) {
			Intent intent = new Intent(ModifyFriendsActivity.this, AuthoritySetActivity.class);
			intent.putExtra("authorityId", this.authority);
			startActivityForResult(intent, REQUEST_AUTHORITY);
		}
		if (id == R.id.actionbar_right_image) {
			showDeleteDialog();
		}
		if (id == R.id.bt_save) {
			// 修改亲友信息
			saveFriend();
		}
	}

	private void showDeleteDialog() {
		final CommonAlertDialog dialog = new CommonAlertDialog(this);
		dialog.setMessage("确定删除该亲友？");
		// Deletion is wired to the negative-button slot and cancelling to the positive one; only
		// the former calls deleteFriend.
		dialog.setNegativeButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteFriend();
			}
		});

		dialog.setPositiveButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void deleteFriend() {
		showProgress(R.string.alter_posting_hint);
		MineApi.deleteFriend(new ReqFriendsList(UserService.getActiveBaobao().getUid(), friendUid),
				new ResponseListener<RspPersonalInfo>() {
					@Override
					public void onResponse(RspPersonalInfo result, XltError error) {
						handleResponse(result, error);
					}

					public void handleResponse(RspPersonalInfo result, XltError error) {
						// Progress is dismissed first. A server error shows its message and a res
						// other than 1 shows result.msg; a null result with no error shows
						// nothing.
						dismissProgress();
						String msgHint = null;
						if (error != null) {
							msgHint = error.getMessage();
						} else {
							if (result != null) {
								if (result.res == 1) {
									// The cache entry is removed before the event is posted, so
									// listeners reading MineDataCache no longer see the friend.
									// This event carries -1 rather than a uid.
									MineDataCache.getInstance().removeFriend(friendUid);
									EventBus.getDefault().post(new FriendsChangedEvent(-1));
									finish();
								} else {
									msgHint = result.msg;
								}
							}
						}
						if (msgHint != null) {
							ToastHelper.makeText(ModifyFriendsActivity.this, msgHint).show();
						}
					}
				});
	}

	private void saveFriend() {
		// The nickname may be empty, but a relation id and label are required; without them only a
		// toast is shown.
		if (relationId != -1 && !TextUtils.isEmpty(relationLabel)) {
			showProgress(R.string.alter_posting_hint);
			MineApi.editFriend(new ReqFriendsList(UserService.getActiveBaobao().getUid(), friendUid, this.relationId,
					this.relationLabel, nicknameEdit.getText().toString().trim(), this.authority),
					new ResponseListener<RspPersonalInfo>() {
						@Override
						public void onResponse(RspPersonalInfo result, XltError error) {
							handleResponse(result, error);
						}

						public void handleResponse(RspPersonalInfo result, XltError error) {
							String msgHint = null;
							if (error != null) {
								Log.d("saveBabyInfo", error.getMessage());
								msgHint = error.getMessage();
							} else {
								if (result != null) {
									if (result.res == 1) {
										// On success the cached FriendsData is patched in place
										// instead of refetched: the nickname only if the trimmed
										// text is non-empty, and gxid and qx as strings, so a
										// relationId of 5 becomes "5". If the friend is not
										// cached, nothing is posted and the activity stays open.
										FriendsData friend = MineDataCache.getInstance().getFriendById(friendUid);
										if (null != friend) {
											String nickname = nicknameEdit.getText().toString().trim();
											if (!TextUtils.isEmpty(nickname)) {
												friend.nickname = nickname.trim();
											}
											friend.gxid = relationId + "";
											friend.gxname = relationLabel;
											friend.qx = (authority) + "";
											// The event carries friendUid, though FriendsFragment
											// reloads the whole list for any event.
											EventBus.getDefault().post(new FriendsChangedEvent(friendUid));
											finish();
										}
									} else {
										msgHint = result.msg;
									}

								}
							}
							dismissProgress();
							if (msgHint != null) {
								ToastHelper.makeText(ModifyFriendsActivity.this, msgHint).show();
							}
						}
					});
		} else {
			ToastHelper.makeText(ModifyFriendsActivity.this, "与宝宝关系不能为空").show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_RELATION:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// Bundle.getInt gives 0 when iRelation is absent. Both fields take the
					// returned values, but the label view changes only for a non-empty label.
					this.relationId = bundle.getInt("iRelation");
					this.relationLabel = bundle.getString("sRelation");
					if (relationLabel.length() > 0) {
						relationName.setText(this.relationLabel);
					}
				}
			}
			break;
		case REQUEST_AUTHORITY:
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The id falls back to 3 when the extra is missing, and the name is displayed
				// exactly as returned.
				this.authority = data.getIntExtra("authorityId", 3);
				String authorityName = data.getStringExtra("authorityName");
				authorityText.setText(authorityName);
			}
			break;
		}
	}
}
