/*
 * Shows another user's profile screen, fetched from the server by uid. The static start methods
 * launch it only for a positive uid and pass an optional baby uid as an extra. onCreate binds the
 * views, sets a first guess at which detail rows are visible from UserService.pendingRealname,
 * then loadPersonalInfo sends the request while a progress dialog is shown. The response callback
 * dismisses the dialog. On success, bindPersonalInfo resets row visibility by the returned
 * groupkey and fills in the name, counts, avatar, card state and relation. On error, a toast shows
 * the error message.
 */
package com.bellarix.UI.ui.mine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.bean.user.UserInfo;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.CircleImageView;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.SkinManager;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.bean.mine.ReqPersonalInfo;
import com.bellarix.UI.server.bean.mine.RspOtherPersonal;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

public class ShowPersonalInfoActivity extends BaseFragmentActivity {
    private ProgressDialog progressDialog;

    private CircleImageView photoView;
    private ImageView photo2View;
    private TextView nameView;
    private TextView releaseDynamicView;
    private TextView uploadPhotoView;
    private TextView kindergartenView;
    private TextView classView;
    private TextView relationView;
    private TextView parentChildCardView;

    /**
     * Set from the intent in loadPersonalInfo. It stays 0 when the intent carries no positive uid.
     */
    private long uid = 0;

    /**
     * Passes babyuid 0, so the request's baobaouid is 0.
     */
    public static void start(Context context, long uid) {
        start(context, uid, 0);
    }

    public static void start(Context context, long uid, long babyuid) {
        // A uid of 0 or less is ignored and nothing is started; for example, start(ctx, 0) does
        // nothing.
        if (uid > 0) {
            Intent intent = new Intent(context, ShowPersonalInfoActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("babyuid", babyuid);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mine_show_personal_info);
        super.onCreate(savedInstanceState);

        // initViews must come first because it creates progressDialog, which loadPersonalInfo
        // shows straight away; swapping them would call show() on a null field.
        initViews();
        loadPersonalInfo();
    }

    private void initViews() {
        photoView = (CircleImageView) findViewById(R.id.iv_photo);
        photo2View = (ImageView) findViewById(R.id.iv_photo2);
        nameView = (TextView) findViewById(R.id.tv_name);
        releaseDynamicView = (TextView) findViewById(R.id.tv_release_dynamic);
        uploadPhotoView = (TextView) findViewById(R.id.tv_upload_photo);
        kindergartenView = (TextView) findViewById(R.id.tv_kindergarten);
        classView = (TextView) findViewById(R.id.tv_class);
        relationView = (TextView) findViewById(R.id.tv_relationName);
        parentChildCardView = (TextView) findViewById(R.id.tv_parent_child_card);

        View actionbarView = findViewById(R.id.actionbar);
        // The background goes through SkinManager.mapResourceId, so the current skin can replace
        // the default drawable.
        int maped_actionbar = SkinManager.getInstance().mapResourceId(R.drawable.main_bg_repeat);
        actionbarView.setBackgroundResource(maped_actionbar);

        // The parsed value picks the first row layout: 1020 shows only the relation row, 1021
        // shows kindergarten and class, and 1022 shows kindergarten alone. An empty string or any
        // other number keeps the layout's defaults. bindPersonalInfo redoes this from groupkey
        // once the response arrives.
        if (!TextUtils.isEmpty(UserService.pendingRealname)) {
            int type = Integer.parseInt(UserService.pendingRealname);

            if (type == 1020) {
                findViewById(R.id.layout_kindergarten).setVisibility(View.GONE);
                findViewById(R.id.layout_class).setVisibility(View.GONE);
                findViewById(R.id.layout_relation).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_parent_child_card).setVisibility(View.GONE);
            } else if (type == 1021) {
                findViewById(R.id.layout_kindergarten).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_class).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_relation).setVisibility(View.GONE);
                findViewById(R.id.layout_parent_child_card).setVisibility(View.GONE);
            } else if (type == 1022) {
                findViewById(R.id.layout_kindergarten).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_class).setVisibility(View.GONE);
                findViewById(R.id.layout_relation).setVisibility(View.GONE);
                findViewById(R.id.layout_parent_child_card).setVisibility(View.GONE);
            }
        }

        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressDialog = new ProgressDialog(this);
        // Cancelable, so the user can dismiss the dialog while the request runs; the callback
        // checks isShowing before dismissing it again.
        progressDialog.setCancelable(true);
    }

    private void loadPersonalInfo() {
        Intent intent = getIntent();

        // With no intent, or a uid that is missing or not positive, no request is sent and no
        // dialog appears, so the views keep their layout content.
        if (null != intent && intent.getLongExtra("uid", 0) > 0) {
            uid = intent.getLongExtra("uid", 0);

            long babyuid = intent.getLongExtra("babyuid", 0);

            progressDialog.setMessage(getText(R.string.global_list_loading));
            progressDialog.show();

            ReqPersonalInfo req = new ReqPersonalInfo();
            req.uid = uid;
            req.baobaouid = babyuid;
            MineApi.getOtherPersonalInfo(req, new ResponseListener() {

                @Override
                public void onResponse(Object response, XltError error) {
                    // The cast assumes MineApi delivers an RspOtherPersonal, or null, as the
                    // response object.
                    RspOtherPersonal result = (RspOtherPersonal) response;
                    handleResponse(result, error);
                }

                public void handleResponse(RspOtherPersonal result, XltError error) {
                    // Dismisses only a dialog that is still visible, so one the user already
                    // cancelled is left alone; setProgress(0) resets it for reuse.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog.setProgress(0);
                    }
                    // A successful call with a null result leaves the views unchanged. Any error
                    // shows its message, whatever the result is.
                    if (error == null) {
                        if (null != result) {
                            bindPersonalInfo(result);
                        }
                    } else {
                        ToastHelper.makeText(ShowPersonalInfoActivity.this, error.getMessage()).show();
                    }
                }
            });
        }
    }

    private void bindPersonalInfo(RspOtherPersonal personalInfo) {
        // gxan is the fallback relation text. It keeps this default for an unmatched groupkey and
        // is replaced by the matched group's label, but it is used only when gxname is empty.
        String gxan = "其他";
        // The three groups follow the same row pattern as initViews: parent shows relation,
        // teacher shows kindergarten and class, master shows kindergarten. An unmatched groupkey
        // keeps whatever initViews set.
        if (personalInfo.groupkey == UserInfo.GROUP_PARENT) {
            findViewById(R.id.layout_kindergarten).setVisibility(View.GONE);
            findViewById(R.id.layout_class).setVisibility(View.GONE);
            findViewById(R.id.layout_relation).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_parent_child_card).setVisibility(View.GONE);
            gxan = "家长";
        } else if (personalInfo.groupkey == UserInfo.GROUP_TEACHER) {
            findViewById(R.id.layout_kindergarten).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_class).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_relation).setVisibility(View.GONE);
            findViewById(R.id.layout_parent_child_card).setVisibility(View.GONE);
            gxan = "教师";
        } else if (personalInfo.groupkey == UserInfo.GROUP_MASTER) {
            findViewById(R.id.layout_kindergarten).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_class).setVisibility(View.GONE);
            findViewById(R.id.layout_relation).setVisibility(View.GONE);
            findViewById(R.id.layout_parent_child_card).setVisibility(View.GONE);
            gxan = "园长";
        }

        String avatar = personalInfo.fbztx;
        // An empty avatar URL swaps in the plain photo2View placeholder. Otherwise the circle view
        // is shown and ImageLoader fills it asynchronously using the avatar options.
        if (TextUtils.isEmpty(avatar)) {
            photoView.setVisibility(View.GONE);
            photo2View.setVisibility(View.VISIBLE);
        } else {
            photoView.setVisibility(View.VISIBLE);
            photo2View.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(avatar, photoView, ImageOptions.avatar);
        }

        nameView.setText(personalInfo.realname);
        releaseDynamicView.setText(personalInfo.bbq_fdt_num);
        uploadPhotoView.setText(personalInfo.bbq_pic_num);

        kindergartenView.setText(personalInfo.schoolname);

        classView.setText(personalInfo.classname);

        // Only an isqzk of exactly "1" gives the bought label. A null or empty value, "0", or any
        // other string all show the not-bought label.
        if (TextUtils.isEmpty(personalInfo.isqzk)) {
            parentChildCardView.setText("未购买");
        } else {
            if (personalInfo.isqzk.equals("1")) {
                parentChildCardView.setText("已购买");
            } else {
                parentChildCardView.setText("未购买");
            }
        }

        // The server's gxname wins when present. For example, a teacher with an empty gxname shows
        // the teacher label taken from gxan.
        if (TextUtils.isEmpty(personalInfo.gxname)) {
            relationView.setText(gxan);
        } else {
            relationView.setText(personalInfo.gxname);
        }
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected void onBackClick() {
        // Closes the screen just as the layout_back click listener set in initViews does.
        finish();
    }

    @Override
    protected int getRightImageResId() {
        return 0;
    }
}
