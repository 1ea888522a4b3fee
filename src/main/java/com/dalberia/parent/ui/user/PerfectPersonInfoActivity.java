/*
 * Lets a signed-in user fill in a display name and, optionally, a new avatar, then saves both to
 * the server. Fields are prefilled from the cached login response in UserService. Tapping either
 * avatar view opens CaptureAndPickActivity, and its result marks the avatar as changed. Saving
 * runs in a fixed order: show a progress dialog, upload the captured file if the avatar changed,
 * then send the name. Only on a result code of 1 does it update the cached member, post
 * UserInfoChangedEvent, return RESULT_OK and finish. The one progress dialog is closed at the end
 * of each path that finishes or reports an error.
 */
package com.dalberia.parent.ui.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.seldevan.base.WebUrls;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.CircleImageView;
import com.seldevan.base.util.CacheDirHelper;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.ToastHelper;
import com.seldevan.base.server.bean.user.RspLogin;
import com.seldevan.base.server.bean.user.UserInfo;
import com.bellarix.UI.R;
import com.bellarix.UI.event.UserInfoChangedEvent;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.bean.mine.ReqPersonalInfo;
import com.bellarix.UI.server.bean.mine.RspPersonalInfo;
import com.bellarix.UI.server.bean.mine.RspUploadPersonal;
import com.bellarix.UI.ui.mine.CaptureAndPickActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PerfectPersonInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Request code for the capture/pick screen; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int captureRequestCode = 301;
    private CircleImageView avatarView;
    private ImageView avatarPlaceholder;
    private static Bitmap cachedBitmap = null;
    private EditText nicknameInput;
    private Button okButton;
    /**
     * Fixed avatar upload endpoint built on the server base URL; only uploadAvatarThenUpdate uses
     * it.
     */
    private final String uploadUrl = WebUrls.SERVER_URL + "?mod=member&ac=uploadavartar&cmdcode=4";


    /**
     * Plain start with no result expected; use launchForResult when the caller needs to learn that
     * a save succeeded.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, PerfectPersonInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * The caller's onActivityResult gets RESULT_OK with this requestCode after a successful save;
     * leaving without one gives Android's default RESULT_CANCELED.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PerfectPersonInfoActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate, so it is already in place when the base
        // setup runs and when initViews looks up views right after.
        setContentView(R.layout.activity_perfect_person_info);
        super.onCreate(savedInstanceState);
        this.initViews();
        loadUserInfo();
    }

    /**
     * Both avatar views use this activity as their click listener, so either one opens the picker;
     * the name field has no listener and is read only when saving.
     */
    private void initViews() {
        avatarView = (CircleImageView) findViewById(R.id.perfect_person_iv_photo);
        avatarView.setOnClickListener(this);
        avatarPlaceholder = (ImageView) findViewById(R.id.perfect_person_iv_photo2);
        avatarPlaceholder.setOnClickListener(this);
        nicknameInput = (EditText) findViewById(R.id.perfect_person_et_nickname);
        okButton = (Button) findViewById(R.id.perfect_person_bt_ok);
        okButton.setOnClickListener(this);
    }

    /**
     * Prefills only when the cached login holds a member with uid above 0. Otherwise the name
     * stays empty, gender keeps its default "1", and both avatar views keep their layout
     * visibility. An empty avatar URL shows the placeholder instead of the circular view.
     */
    private void loadUserInfo() {
        RspLogin rspLogin = UserService.loginResponse;
        if (rspLogin != null && rspLogin.member.uid > 0) {
            UserInfo userInfo = rspLogin.member;
            nicknameInput.setText(userInfo.realname);
            // Gender is never edited on this screen; it is kept so it can be written back
            // unchanged after a successful save.
            gender = userInfo.gender;
            String avartarUrl = rspLogin.member.avartar;
            if (TextUtils.isEmpty(avartarUrl)) {
                avatarView.setVisibility(View.GONE);
                avatarPlaceholder.setVisibility(View.VISIBLE);
            } else {
                avatarView.setVisibility(View.VISIBLE);
                avatarPlaceholder.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(avartarUrl, avatarView, ImageOptions.defaultOptions);
            }
        }
    }

    private ProgressDialog progressDialog;

    /**
     * Lazily creates one dialog. dismissProgress nulls the field, so the next call builds a fresh
     * dialog.
     */
    private ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
        }
        return progressDialog;
    }

    @Override
    public void showProgress(int msg) {
        getProgressDialog().setCancelable(true);
        getProgressDialog().setMessage(getText(msg));
        getProgressDialog().show();
    }

    @Override
    public void dismissProgress() {
        // Does nothing when no dialog exists, and clears the field even if the dialog was not
        // showing, so a repeat call from another response path has no effect.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog.setProgress(0);
            }
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        if (id == R.id.actionbar_back) {
            finish();
        } else if (id == R.id.perfect_person_iv_photo || id == R.id.perfect_person_iv_photo2) {
            // Request code 301 routes the picker's result back to onActivityResult.
            startActivityForResult(new Intent(this, CaptureAndPickActivity.class), captureRequestCode);
        } else if (id == R.id.perfect_person_bt_ok) {
            validateAndSave();
        }
    }

    private boolean avatarChanged = false;
    private String gender = "1";

    // 验证并提交请求
    private void validateAndSave() {
        // The name is trimmed first, so a name of only spaces counts as empty; nothing is sent and
        // no dialog appears.
        if (nicknameInput.getText().toString().trim().length() == 0) {
            ToastHelper.makeText(this, "姓名不能为空").show();
            return;
        } else {
            this.getProgressDialog();
            showProgress(R.string.alter_posting_hint);
            uploadAvatarThenUpdate();
        }
    }

    /**
     * Sends only the trimmed name. On result code 1 it copies the name and the kept gender into
     * the cached member, so other screens see them without refetching, then notifies subscribers
     * and closes with RESULT_OK. A transport error or any other code leaves the cache untouched
     * and shows a toast with the error or server message.
     */
    private void updateProfile() {
        ReqPersonalInfo reqPersonalInfo = new ReqPersonalInfo(nicknameInput.getText().toString().trim());
        MineApi.modifyPersonalInfo(reqPersonalInfo, new ResponseListener() {

            @Override
            public void onResponse(Object response, XltError error) {
                handleUpdateResponse((RspPersonalInfo) response, error);
            }

            public void handleUpdateResponse(RspPersonalInfo response, XltError error) {
                String errorMessage = null;
                if (error != null) {
                    errorMessage = error.getMessage();
                } else if (response != null) {
                    if (response.res == 1) {
                        RspLogin rspLogin = UserService.loginResponse;
                        if (rspLogin != null && rspLogin.member.uid > 0) {
                            UserInfo userInfo = rspLogin.member;
                            String nickName = nicknameInput.getText().toString();
                            if (!TextUtils.isEmpty(nickName)) {
                                userInfo.realname = nickName.trim();
                            }
                            userInfo.realname = nicknameInput.getText().toString().trim();
                            userInfo.gender = gender;

                        }
                        EventBus.getDefault().post(new UserInfoChangedEvent());
                        PerfectPersonInfoActivity.this.setResult(RESULT_OK);
                        finish();
                    } else {
                        errorMessage = response.msg;
                    }
                }
                // Runs on success and failure alike, so the dialog opened in validateAndSave is
                // closed whichever way the update ends. A null response with no error just closes
                // it silently.
                dismissProgress();
                if (errorMessage != null) {
                    ToastHelper.makeText(PerfectPersonInfoActivity.this, errorMessage).show();
                }
            }
        });
    }

    /**
     * Without a new avatar this goes straight to updateProfile. With one, it uploads the capture
     * file with the member uid as a form field and calls updateProfile only after the upload
     * returns a non-null response, so the name is not sent when the upload reports an error.
     */
    private void uploadAvatarThenUpdate() {
        if (avatarChanged == false) {
            updateProfile();
        } else {
            final RspLogin rspLogin = UserService.loginResponse;
            String avatarUrl = "";
            if (rspLogin != null && rspLogin.member.uid > 0) {
                avatarUrl = rspLogin.member.avartar;
            }
            // Passes the currently cached avatar URL to ImageOptions.removeFromCache before
            // uploading; this is skipped when there is no logged-in member or the URL is empty.
            if (!TextUtils.isEmpty(avatarUrl)) {
                ImageOptions.removeFromCache(avatarUrl);
            }
            avatarChanged = true;
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", "" + UserService.getUserInfo().getUid());
            List<File> files = new ArrayList<>();
            files.add(CacheDirHelper.getCaptureFile());
            MineApi.uploadPersonal(uploadUrl, "avartar", files, params, new ResponseListener() {

                @Override
                public void onResponse(Object response, XltError error) {
                    handleUploadResponse((RspUploadPersonal) response, error);
                }

                public void handleUploadResponse(RspUploadPersonal response, XltError error) {
                    // On an upload error the dialog is closed here, because updateProfile will not
                    // run to close it.
                    if (error != null) {
                        dismissProgress();
                        ToastHelper.makeText(PerfectPersonInfoActivity.this,
                                error.getMessage()).show();
                    } else if (response != null) {
                        // Marks the cached avatar URL after a successful upload; for example
                        // "...&lasttime=0" becomes "...&lasttime=1". RevisePersonInfoActivity
                        // hides its photo message when "lasttime=0" is absent.
                        if (rspLogin != null && rspLogin.member.uid > 0) {
                            if (rspLogin.member.avartar.indexOf("lasttime=0") != -1) {
                                rspLogin.member.avartar = rspLogin.member.avartar
                                        .replace("lasttime=0", "lasttime=1");
                            }
                        }
                        updateProfile();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == captureRequestCode) {
            if (data == null) {
                return;
            }
            File file = CacheDirHelper.getCaptureFile();
            if (file.exists() && file.length() > 0) {
                avatarChanged = true;
                avatarView.setVisibility(View.VISIBLE);
                avatarPlaceholder.setVisibility(View.GONE);
                // decodeFile returns null for data it cannot decode. The flag and visibility are
                // already set by then, so the file is still uploaded on save.
                Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bm != null) {
                    avatarView.setImageBitmap(bm);
                }
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.mine_perfect_personal_name;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
