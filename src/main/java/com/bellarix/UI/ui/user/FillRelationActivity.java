/*
 * Collects how the current user relates to a baby record (relation code and name), the nickname to
 * use, and optionally a new avatar, then saves them. The baby id comes from the launching intent.
 * The relation is picked in SelectRelationActivity and the avatar in CaptureAndPickActivity, and
 * both return through onActivityResult, which updates the fields and the avatarChanged flag. The
 * finish button first starts the avatar upload when a new picture was chosen, then validates and
 * sends the relation request; on success the in-memory baby record is updated and the screen
 * closes with RESULT_OK. Back, by button or key, closes with RESULT_OK and sets UserService's
 * refresh and logout flags.
 */
package com.bellarix.UI.ui.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.WebUrls;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.RspLogin;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.ui.widget.CircleImageView;
import com.seldevan.base.util.CacheDirHelper;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.event.FeedsListEvent;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.UserApi;
import com.bellarix.UI.server.bean.mine.RspUploadPersonal;
import com.bellarix.UI.server.bean.user.ReqFillrelation;
import com.bellarix.UI.server.bean.user.RspFillrelation;
import com.bellarix.UI.ui.mine.CaptureAndPickActivity;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FillRelationActivity extends Activity implements OnClickListener
{
	private static final int REQUEST_SELECT_RELATION = 1002;
	private static final int REQUEST_PICK_AVATAR = 1003;

	private TextView relationView = null;
	private EditText nicknameInput = null;
	private CircleImageView avatarView = null;
	private ImageView defaultAvatar = null;
	private Button finishButton = null;
	private ImageView relationArrow = null;

	private static Bitmap cachedBitmap = null;

	private int relationType = 0;
	private String relationName = "";
	private String nickname = "";
	private int baobaoUid = 0;

	private ProgressDialog progressDialog;
	private boolean avatarChanged = false;
	private CommonAlertDialog dialog;
	/**
	 * Upload endpoint built once from the server base URL and fixed query parameters; used only by
	 * uploadAvatar.
	 */
	private final String uploadUrl = WebUrls.SERVER_URL + "?mod=member&ac=uploadavartar&cmdcode=" + 4;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_fill_relation);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null)
		{
			relationType = intent.getIntExtra("iRelation", 0);
			relationName = intent.getStringExtra("sRelation");
			// Missing extras are turned into empty strings so the length checks in onCreate do not
			// see null.
			if (relationName == null)
			{
				relationName = "";
			}
			nickname = intent.getStringExtra("Nickname");
			if (nickname == null)
			{
				nickname = "";
			}
			baobaoUid = (int) intent.getLongExtra("BaobaoUID", intent.getIntExtra("BaobaoUID", 0)); // InviteBaby 传 long，BBListDialog 传 int
			// A missing or non-positive id closes the screen; finish() does not return, so the
			// view setup below still runs.
			if (baobaoUid <= 0)
			{
				finish();
			}
		}
		relationView = (TextView) findViewById(R.id.tvRelation);
		nicknameInput = (EditText) findViewById(R.id.etNickname);

		avatarView = (CircleImageView) findViewById(R.id.rivGetAvatar);
		avatarView.setOnClickListener(this);
		defaultAvatar = (ImageView) findViewById(R.id.ivGetAvatar);
		defaultAvatar.setOnClickListener(this);
		relationView = (TextView) findViewById(R.id.tvRelation);
		relationView.setOnClickListener(this);
		relationArrow = (ImageView) findViewById(R.id.tvSelectRelation);
		relationArrow.setOnClickListener(this);
		finishButton = (Button) findViewById(R.id.btFinish);
		finishButton.setOnClickListener(this);
		if (relationName.length() > 0)
		{
			relationView.setText(relationName);
		}
		if (nickname.length() > 0)
		{
			nicknameInput.setText(nickname);
		}
		ImageView backView = (ImageView) findViewById(R.id.actionbar_back);
		backView.setImageResource(R.drawable.actionbar_back_btn);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);

		TextView textView = (TextView) findViewById(R.id.actionbar_title);
		textView.setText(R.string.fill_relation);

		loadAvatar();

	}

	@Override
	public void onDestroy()
	{

		super.onDestroy();
	}

	public void onEventMainThread(FeedsListEvent event)
	{
	}

	@Override
	public void onClick(View v)
	{
		// The keyboard is hidden on every click before the view id is checked.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		int viewId = v.getId();
		if (viewId == R.id.actionbar_back)
		{
			finishWithResult();
		}
		if (viewId == R.id.rivGetAvatar || viewId == R.id.ivGetAvatar)
		{
			Intent intent = new Intent(FillRelationActivity.this, CaptureAndPickActivity.class);
			startActivityForResult(intent, REQUEST_PICK_AVATAR);
		}

		if (viewId == R.id.tvRelation || viewId == R.id.tvSelectRelation)
		{
			Intent intent = new Intent(FillRelationActivity.this, SelectRelationActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("iRelation", relationType);
			intent.putExtra("sRelation", relationName);
			startActivityForResult(intent, REQUEST_SELECT_RELATION);
		}

		// uploadAvatar only starts an asynchronous request, so submit runs right away and can
		// finish the screen before the upload reply arrives; upload errors are only logged.
		if (viewId == R.id.btFinish)
		{
			uploadAvatar();
			submit();

		}
	}

	private void submit()
	{
		// The relation name is re-read from the label, while relationType keeps the code from the
		// intent or from the last selection result.
		relationName = relationView.getText().toString().trim();
		nickname = nicknameInput.getText().toString().trim();
		if (relationName.length() == 0)
		{
			ToastHelper.makeText(this, R.string.fill_relation_select_relation).show();
		}
		else if (nickname.length() == 0)
		{
			ToastHelper.makeText(this, "请输入名字或亲友对您的昵称").show();
		}
		else
		{
			showProgress(R.string.fill_relation);
			UserApi.fillRelation(new ReqFillrelation(relationType, relationName, nickname, baobaoUid), new ResponseListener<RspFillrelation>()
			{

				@Override
				public void onResponse(RspFillrelation response, XltError error)
				{
					handleResponse(response, error);
				}

				public void handleResponse(RspFillrelation data, XltError error)
				{
					if (error == null)
					{
						hideProgress();
						// Updates the cached record for this baby so later reads through
						// UserService see the new relation; if no record is found, the local
						// update is skipped.
						BaobaoData baobao = UserService.getBaobaoById(baobaoUid);
						if (baobao != null)
						{
							baobao.gxid = relationType;
							baobao.gxname = relationName;
						}
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}
					else
					{
						Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
						hideProgress();
					}

				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches act only on RESULT_OK; any other result leaves the current values.
		switch (requestCode)
		{
		case REQUEST_SELECT_RELATION:
			if (resultCode == RESULT_OK)
			{
				Bundle b = data.getExtras();
				if (b != null)
				{
					relationType = b.getInt("iRelation");
					relationName = b.getString("sRelation");
					if (relationName.length() > 0)
					{
						relationView.setText(relationName);
					}
				}
			}
			break;

		case REQUEST_PICK_AVATAR:
			if (resultCode == RESULT_OK)
			{
				if (data != null)
				{
					// The picture is read from the shared capture file, not from the returned
					// intent; a missing or empty file leaves avatarChanged false. avatarChanged is
					// set before decoding, so the upload still happens if the bitmap cannot be
					// decoded.
					File avatar = CacheDirHelper.getCaptureFile();
					if (avatar.exists() && avatar.length() > 0)
					{
						avatarChanged = true;
						avatarView.setVisibility(View.VISIBLE);
						defaultAvatar.setVisibility(View.GONE);
						Bitmap bm = BitmapFactory.decodeFile(avatar.getAbsolutePath());
						if (bm != null)
						{
							avatarView.setImageBitmap(bm);
						}
					}
				}
			}
			break;
		}
	}

	private void uploadAvatar()
	{
		if (avatarChanged)
		{
			avatarChanged = true;
			String avatarCachingUrl = "";
			RspLogin userInfo = UserService.loginResponse;
			if (userInfo != null && userInfo.member.uid > 0)
			{
				avatarCachingUrl = userInfo.member.avartar;
			}
			// The old avatar URL is dropped from the image cache, so the next display of that URL
			// loads again instead of showing the previous picture.
			if (!TextUtils.isEmpty(avatarCachingUrl))
			{
				ImageOptions.removeFromCache(avatarCachingUrl);
			}
			Map<String, String> uploadParams = new HashMap<String, String>();
			// The upload sends the uid as a form field and the capture file under the field name
			// "avartar".
			uploadParams.put("uid", UserService.getUserInfo().getUid() + "");

			List<File> files = new ArrayList<File>();
			files.add(CacheDirHelper.getCaptureFile());

			MineApi.uploadPersonal(uploadUrl, "avartar", files, uploadParams, new ResponseListener<RspUploadPersonal>()
			{

				@Override
				public void onResponse(RspUploadPersonal response, XltError error)
				{
					handleResponse(response, error);
				}

				public void handleResponse(RspUploadPersonal data, XltError error)
				{
					if (error != null)
					{
						Log.d("GetUploadPersonalPhoto", error.getMessage());
					}
				}

			});

		}
	}

	private void loadAvatar()
	{
		String avatarUrl = "";
		RspLogin userInfo = UserService.loginResponse;
		// The avatar URL is taken only when a login response with a positive member uid exists;
		// otherwise the default image is shown.
		if (userInfo != null && userInfo.member.uid > 0)
		{
			avatarUrl = userInfo.member.avartar;
		}
		if (TextUtils.isEmpty(avatarUrl))
		{
			avatarView.setVisibility(View.GONE);
			defaultAvatar.setVisibility(View.VISIBLE);

		}
		else
		{
			avatarView.setVisibility(View.VISIBLE);
			defaultAvatar.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(avatarUrl, avatarView, ImageOptions.defaultOptions);
		}

		// The photo message stays visible only if the URL contains "lasttime=0". Example: an empty
		// URL gives indexOf -1, so the message is hidden.
		int index = avatarUrl.indexOf("lasttime=0");
		if (index == -1)
		{
			findViewById(R.id.tv_photo_msg).setVisibility(View.GONE);
		}
	}

	private ProgressDialog getProgressDialog()
	{
		// Created lazily and reused until hideProgress drops it.
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
		}
		return progressDialog;
	}

	public void showProgress(int msgResId)
	{
		getProgressDialog().setCancelable(true);
		getProgressDialog().setMessage(getText(msgResId));
		getProgressDialog().show();
	}

	public void hideProgress()
	{
		if (null != progressDialog)
		{
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
				progressDialog.setProgress(0);
			}
			// Dropping the reference makes the next showProgress build a new dialog.
			progressDialog = null;
		}
	}

	/**
	 * Used for both back paths; the RESULT_OK here does not mean anything was saved, and the two
	 * UserService flags are left for other code to act on.
	 */
	protected void finishWithResult()
	{
		setResult(RESULT_OK, new Intent());
		UserService.needsRefresh = true;
		UserService.forceLogout = true;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first press is handled, not key repeats; the event still goes to super, which
		// handles back as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

}
