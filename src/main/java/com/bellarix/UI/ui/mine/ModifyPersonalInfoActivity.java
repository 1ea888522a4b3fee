/*
 * Activity that lets the signed-in user edit their avatar, nickname, gender and relation to the
 * active baby profile. onCreate binds the views and fetches the current profile, whose callback
 * fills the form. Clicks on the photo or relation row open other activities for a result, and
 * onActivityResult stores the cropped bitmap or the chosen relation in fields. Submitting shows
 * one progress dialog that stays up across an optional avatar upload followed by the profile save.
 * On a successful save it patches the cached login member and active baby, posts
 * UserInfoChangedEvent and finishes.
 */
package com.bellarix.UI.ui.mine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellarix.UI.event.UserInfoChangedEvent;
import com.bellarix.UI.server.MineApi;
import com.seldevan.base.WebUrls;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.bellarix.UI.server.bean.mine.ReqPersonalInfo;
import com.bellarix.UI.server.bean.mine.RspOtherPersonal;
import com.bellarix.UI.server.bean.mine.RspPersonalInfo;
import com.bellarix.UI.server.bean.mine.RspUploadPersonal;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.RspLogin;
import com.seldevan.base.server.bean.user.UserInfo;
import com.bellarix.UI.ui.user.SelectRelationActivity;
import com.seldevan.base.ui.widget.CircleImageView;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.CacheDirHelper;
import com.seldevan.base.util.ToastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModifyPersonalInfoActivity extends Activity implements View.OnClickListener{
    public static final String TAG = "ModifyPersonalInfoActivity";

    /**
     * Request codes that onActivityResult uses to tell the relation picker's result apart from the
     * avatar capture result.
     */
    private static final int REQUEST_RELATION = 300;
    private static final int REQUEST_CROP = 301;

    private ProgressDialog progressDialog;

    //选择新头像后置为true，提交时先上传头像；
    private boolean avatarChanged = false;

    private CircleImageView avatarView;//头像
    private ImageView avatarAddView;
    /**
     * Holds "1" for boy or "2" for girl, as set by setGender; this value is sent on save and stays
     * "1" until the profile loads.
     */
    private String gender = "1";

    /**
     * Zero means no relation is chosen; onInfoSaved copies the relation into the active baby only
     * when the id is above zero and the name is non-empty.
     */
    private int relationId = 0;
    private String relationName = "";
    /**
     * Static, so it is shared by every instance of this activity; onActivityResult recycles the
     * previous bitmap before storing a new one.
     */
    private static Bitmap cropBitmap = null;

    private LinearLayout relationLayout;

    private TextView relationText;

    private EditText nicknameInput;
    private LinearLayout boyLayout;//男;

    private LinearLayout girlLayout;//女

    private ImageView boyIcon;//男选择符号

    private ImageView girlIcon;//女选择符号

    private TextView boyText;

    private TextView girlText;

    private Button okButton;

    /**
     * Views must be bound before loadPersonalInfo runs, because its callback writes straight into
     * them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_modify_personal_info);
        initViews();
        loadPersonalInfo();
    }

    private void initViews() {
        ImageView mBackButton = (ImageView) findViewById(R.id.actionbar_back);
        mBackButton.setImageResource(R.drawable.actionbar_back_btn);
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.actionbar_title);
        mTitle.setText(R.string.mine_modify_personal_name);

        avatarView = (CircleImageView) findViewById(R.id.iv_photo);
        avatarView.setOnClickListener(this);

        avatarAddView = (ImageView)findViewById(R.id.iv_photo2);
        avatarAddView.setOnClickListener(this);

        relationLayout = (LinearLayout) findViewById(R.id.layout_relation);
        relationLayout.setOnClickListener(this);

        relationText = (TextView) findViewById(R.id.tv_baby_relation);

        nicknameInput = (EditText) findViewById(R.id.et_nickname);

        boyLayout = (LinearLayout) findViewById(R.id.layout_sex_boy);
        boyLayout.setOnClickListener(this);
        girlLayout = (LinearLayout) findViewById(R.id.layout_sex_girl);
        girlLayout.setOnClickListener(this);

        boyIcon = (ImageView) findViewById(R.id.iv_sex_boy);
        girlIcon = (ImageView) findViewById(R.id.iv_sex_girl);

        boyText = (TextView) findViewById(R.id.tv_sex_boy);
        girlText = (TextView) findViewById(R.id.tv_sex_girl);

        okButton = (Button) findViewById(R.id.bt_ok);
        okButton.setOnClickListener(this);
    }

    /**
     * Requests the profile for the logged-in uid behind a loading dialog; onPersonalLoaded
     * dismisses that dialog whatever the outcome.
     */
    private void loadPersonalInfo() {
        showProgress(R.string.global_list_loading);
        ReqPersonalInfo req = new ReqPersonalInfo();
        req.uid = UserService.getUserInfo().uid;
        MineApi.getOtherPersonalInfo(req, new ResponseListener() {
            @Override
            public void onResponse(Object response, XltError error) {
                onPersonalLoaded((RspOtherPersonal) response, error);
            }
        });
    }

    private void onPersonalLoaded(RspOtherPersonal rsp, XltError error) {
        dismissProgress();
        // On an error or an empty response the form keeps its defaults and no message is shown.
        if (error != null || rsp == null) {
            return;
        }
        String avatarUrl = rsp.fbztx;

        // An empty avatar URL hides the round avatar and shows the add-photo image instead.
        if (TextUtils.isEmpty(avatarUrl)){
            avatarView.setVisibility(View.GONE);
            avatarAddView.setVisibility(View.VISIBLE);
        }else {
            avatarView.setVisibility(View.VISIBLE);
            avatarAddView.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(avatarUrl, avatarView, ImageOptions.avatar);
        }

        nicknameInput.setText(rsp.nickname);
        // Any gender value other than "2", null included, selects boy, because "2".equals(null) is
        // false.
        setGender(!"2".equals(rsp.gender));
        {
            // The relation comes from the locally stored active baby rather than from the
            // response.
            BaobaoData baby = UserService.getActiveBaobao();
            if (baby != null) {
                relationId = baby.gxid;
                relationName = baby.gxname;
                relationText.setText(relationName);
            }
        }
    }

    /**
     * Highlights the chosen option in orange and black, greys out the other, and records the
     * matching gender code.
     */
    private void setGender(boolean boy) {
        if (boy) {
            boyIcon.setBackgroundResource(R.drawable.circle_orange_yes);
            girlIcon.setBackgroundResource(R.drawable.circle_gray_yes);
            boyText.setTextColor(getResources().getColor(R.color.black));
            girlText.setTextColor(getResources().getColor(R.color.gray1));
            gender = "1";
        } else {
            boyIcon.setBackgroundResource(R.drawable.circle_gray_yes);
            girlIcon.setBackgroundResource(R.drawable.circle_orange_yes);
            boyText.setTextColor(getResources().getColor(R.color.gray1));
            girlText.setTextColor(getResources().getColor(R.color.black));
            gender = "2";
        }
    }

    /**
     * Created lazily; because dismissProgress nulls the field, each show after a dismiss builds a
     * new dialog.
     */
    private ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
        }
        return progressDialog;
    }

    /**
     * The dialog is cancelable, so the user can close it while a request is still running; the
     * response callbacks still arrive afterwards.
     */
    public void showProgress(int resId) {
        getProgressDialog().setCancelable(true);
        getProgressDialog().setMessage(getText(resId));
        getProgressDialog().show();
    }

    /**
     * Dropping the reference after dismissing makes the next getProgressDialog call create a fresh
     * instance.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog.setProgress(0);
            }
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard, using the clicked view's window token, before acting on any
        // click.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        // Each view id is distinct, so at most one of the following branches runs per click.
        int id = v.getId();
        if (id == R.id.actionbar_back) {
            finish();
        }
        if (id == R.id.iv_photo||id == R.id.iv_photo2){
            Intent it = new Intent(this, CaptureAndPickActivity.class);
            startActivityForResult(it,REQUEST_CROP);
        }
        if (id == R.id.layout_sex_boy) {
            setGender(true);
        }
        if (id == R.id.layout_sex_girl) {
            setGender(false);
        }
        if (id == R.id.layout_relation) {
            Intent it = new Intent(this,
                    SelectRelationActivity.class);
            // The current relation goes out under the keys iRelation and sRelation, the same keys
            // onActivityResult reads back.
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra("iRelation", relationId);
            it.putExtra("sRelation", relationName);
            startActivityForResult(it, REQUEST_RELATION);
        }
        if (id == R.id.bt_ok) {
            submit();
        }
    }

    /**
     * The posting dialog stays up through both the upload and the save, and is dismissed in
     * onInfoSaved or in onUploaded on error.
     */
    private void submit() {
        getProgressDialog();
        showProgress(R.string.alter_posting_hint);
        uploadAvatarOrSave();
    }

    private void savePersonalInfo() {
        // The trimmed nickname is passed twice, first and last, with an empty string, the gender
        // code, the active baby's uid and the current relation between them.
        ReqPersonalInfo req = new ReqPersonalInfo(nicknameInput.getText()
                .toString().trim(), "", gender, UserService.getActiveBaobao().uid, relationId, relationName, nicknameInput
                .getText().toString().trim());
        MineApi.modifyPersonalInfo(req, new ResponseListener() {
            @Override
            public void onResponse(Object response, XltError error) {
                onInfoSaved((RspPersonalInfo) response, error);
            }
        });
    }

    /**
     * Builds at most one toast message, taken from the error, or from rsp.msg when res is not 1; a
     * successful save sets none and shows no toast.
     */
    private void onInfoSaved(RspPersonalInfo rsp, XltError error) {
        String message = null;
        if (error != null) {
            message = error.getMessage();
        } else if (rsp != null) {
            if (rsp.res == 1) {
                RspLogin login = UserService.loginResponse;
                // The cached member is patched only for a logged-in uid above zero, with realname
                // mirroring the new nickname.
                if (login != null && login.member.uid > 0) {
                    UserInfo info = login.member;
                    info.nickname = nicknameInput.getText().toString().trim();
                    info.realname = info.nickname;
                    info.gender = gender;
                }

                BaobaoData b = UserService.getActiveBaobao();
                // The relation is copied only when valid, so a profile that never loaded a
                // relation does not blank the stored one.
                if (b != null && relationId > 0
                        && !TextUtils.isEmpty(relationName)) {
                    b.gxid = relationId;
                    b.gxname = relationName;
                }

                // Other screens learn about the change through the event before this screen
                // closes.
                EventBus.getDefault().post(new UserInfoChangedEvent());
                finish();
            } else {
                message = rsp.msg;
            }
        }
        dismissProgress();
        if (message != null) {
            ToastHelper.makeToast(ModifyPersonalInfoActivity.this, message).show();
        }
    }

    /**
     * Without a new avatar it goes straight to the save; otherwise the save runs only after the
     * upload callback succeeds.
     */
    private void uploadAvatarOrSave() {
        if (!avatarChanged) {
            // 头像没有修改
            savePersonalInfo();
        } else {
            final RspLogin login = UserService.loginResponse;
            // The previous avatar URL comes from the cached login and is evicted from the image
            // cache, so later loads of that URL do not show the old picture.
            final String oldAvatarUrl = (login != null && login.member.uid > 0) ?
                    login.member.avartar : "";

            if (!TextUtils.isEmpty(oldAvatarUrl)) {
                ImageOptions.removeFromCache(oldAvatarUrl);
            }
            avatarChanged = true;
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", "" + UserService.getUserInfo().uid);
            List<File> files = new ArrayList<File>();
            // The uploaded file is the one returned by getCaptureFile, not the bitmap shown in
            // avatarView.
            files.add(CacheDirHelper.getCaptureFile());
            // Sends the file under the form field "avartar" with the user's uid as a parameter.
            MineApi.uploadPersonal(uploadUrl, "avartar", files, params, new ResponseListener() {
                @Override
                public void onResponse(Object response, XltError error) {
                    onUploaded(login, (RspUploadPersonal) response, error);
                }
            });
        }
    }

    /**
     * Upload endpoint built from the base server URL plus a fixed query string.
     */
    private final String uploadUrl = WebUrls.SERVER_URL + "?mod=member&ac=uploadavartar&cmdcode=4";

    /**
     * On error it dismisses the dialog, shows the message and skips the save.
     */
    private void onUploaded(RspLogin login, RspUploadPersonal rsp, XltError error) {
        if (error != null) {
            dismissProgress();
            ToastHelper.makeToast(ModifyPersonalInfoActivity.this, error.getMessage()).show();
        } else if (rsp != null) {
            // Rewrites the marker in the cached avatar URL, so a URL ending in "lasttime=0" now
            // ends in "lasttime=1" and no longer matches the string that was cached before.
            if (login != null && login.member.uid > 0 && login.member.avartar.indexOf("lasttime=0") != -1) {
                login.member.avartar = login.member.avartar.replace("lasttime=0", "lasttime=1");
            }
            savePersonalInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the relation and avatar state as they
        // were.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_RELATION && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // getInt yields 0 when the key is absent, which the save path treats as no
                    // relation.
                    relationId = bundle.getInt("iRelation");
                    relationName = bundle.getString("sRelation");
                    // The label is updated only for a non-empty name, while the id and name fields
                    // are replaced either way.
                    if (relationName.length() > 0) {
                        relationText.setText(relationName);
                    }
                }
            } else if (requestCode == REQUEST_CROP && data != null) {
                //头像裁切界面返回；
                avatarChanged = true;
                //设置头像;

                avatarView.setVisibility(View.VISIBLE);
                avatarAddView.setVisibility(View.GONE);
                // Recycles the bitmap from an earlier crop before the reference is replaced.
                if (cropBitmap != null) {
                    cropBitmap.recycle();
                    cropBitmap = null;
                }
                try {
                    // The cropped image arrives as a Bitmap parcelable under "cropimage"; if
                    // reading or showing it throws, the bitmap is recycled and cleared.
                    cropBitmap = data.getParcelableExtra("cropimage");
                    avatarView.setImageBitmap(cropBitmap);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (cropBitmap != null) {
                        cropBitmap.recycle();
                        cropBitmap = null;
                    }
                }
            }
        }

    }

    /**
     * These lifecycle overrides only call through to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
