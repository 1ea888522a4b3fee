/*
 * Lets the user edit one child profile (photo, name, birthday, gender) taken from the cached login
 * response, and shows its school and class. Opening the screen loads the chosen child into the
 * views, where the child is the active one unless an index extra is given. Clicks and
 * child-activity results update the fields and the flags that track the photo. Confirming
 * validates the fields, uploads a new photo if one was picked, and then posts the profile. On
 * success the cached child record is updated, an EventBus event is posted and the screen closes.
 */
package com.bellarix.UI.ui.mine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellarix.UI.event.BabyInfoChangedEvent;
import com.bellarix.UI.event.ActiveBabyChangedEvent;
import com.bellarix.UI.server.MineApi;
import com.seldevan.base.WebUrls;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.ServerCallbacks;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.XltError;
import com.bellarix.UI.server.bean.mine.ReqBabyInfo;
import com.bellarix.UI.server.bean.mine.RspPersonalInfo;
import com.bellarix.UI.server.bean.mine.RspUploadPersonal;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.RspLogin;
import com.seldevan.base.server.bean.user.UserInfo;
import com.seldevan.base.ui.widget.CircleImageView;
import com.seldevan.base.util.CacheDirHelper;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.util.calendar.CalendarActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 修改宝宝信息页面
 */
public class ModifyBabyInfoActivity extends Activity implements View.OnClickListener {

    /**
     * Only one of these two views is visible at a time: the round view shows the current or newly
     * cropped photo, the plain one is the placeholder shown when there is no photo URL.
     */
    private ImageView addAvatarView;
    private CircleImageView avatarView;

    private TextView nicknameView;
    private TextView birthdayView;
    private LinearLayout boySexLayout;
    private LinearLayout girlSexLayout;
    private ImageView boyIcon;
    private ImageView girlIcon;
    private TextView boyText;
    private TextView girlText;
    private TextView kindergartenView;
    private TextView gradeView;

    private Button okButton;
    private TextView titleView;

    /**
     * 0 means not chosen yet; updateGender sets 1 for boy and 2 for girl, and this value is sent
     * as-is in the save request.
     */
    private int gender;

    /**
     * Copied from the loaded child in loadData and sent as the id in the save request; stays 0 if
     * no child could be loaded.
     */
    private long uid;

    /**
     * Filled only when the loaded child has no usable birth year, and used as the calendar's
     * starting date in that case; otherwise it stays null.
     */
    private String today;

    /**
     * Taken from the "completeBabyInfo" extra. Any value above 0 changes the title and makes
     * photo, birthday and gender required in submit.
     */
    private int mode;
    /**
     * Index into UserService.loginResponse.baobaodata; getCurrentBaby re-reads the child through
     * it on every call, so it must not change while a save is running.
     */
    private int babyIndex;
    /**
     * Compared against mode: MODE_COMPLETE changes what a successful save does, and MODE_EDIT
     * makes exit post a change event.
     */
    public static int MODE_NEW = 0;
    public static int MODE_EDIT = 1;
    public static int MODE_COMPLETE = 2;
    public static int MODE_OTHER = 3;

    private ProgressDialog progressDialog;

    /**
     * Request codes for startActivityForResult; onActivityResult tells the crop result from the
     * calendar result by them.
     */
    private static final int REQUEST_CROP = 301;
    private final int REQUEST_DATE = 300;

    /**
     * Static, so it lives beyond a single screen instance; onActivityResult recycles the old
     * bitmap before decoding a new one into it.
     */
    private static Bitmap cropBitmap = null;
    private final String uploadUrl = WebUrls.SERVER_URL + "?mod=member&ac=uploadavartar&cmdcode=4";

    /**
     * Set to true only by a crop result; uploadAvatarThenSave uses it to decide whether to upload
     * a photo before saving.
     */
    private boolean avatarChanged = false;

    /**
     * Whether the child counts as having a photo, which submit requires when mode is above 0.
     */
    private boolean avatarValid = false;

    /**
     * Defaults for a screen opened without extras: mode 0, no gender, no child id, first child.
     */
    public ModifyBabyInfoActivity() {
        super();
        mode = 0;
        gender = 0;
        uid = 0;

        babyIndex = 0;
    }

    /**
     * Extras are added only when meaningful, so start(ctx, 0, -1) adds none and the screen opens
     * in mode 0 on the active child, while start(ctx, 2, 1) opens child 1 in MODE_COMPLETE.
     */
    public static void start(Context context, int show, int index) {
        Intent intent = new Intent(context, ModifyBabyInfoActivity.class);
        if (show > 0) {
            intent.putExtra("completeBabyInfo", show);
        }
        if (index > -1) {
            intent.putExtra("index", index);
        }
        context.startActivity(intent);
    }

    /**
     * initViews must run before loadData, because loadData writes straight into the views it looks
     * up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_modify_baby_info);
        initViews();
        loadData();

    }

    private void initViews() {
        ImageView back = (ImageView) findViewById(R.id.actionbar_back);
        back.setImageResource(R.drawable.actionbar_back_btn);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(R.string.mine_modify_baby_name);

        avatarView = (CircleImageView) findViewById(R.id.iv_photo);
        avatarView.setOnClickListener(this);
        addAvatarView = (ImageView) findViewById(R.id.iv_photo2);
        addAvatarView.setOnClickListener(this);

        nicknameView = (TextView) findViewById(R.id.et_nickname);
        birthdayView = (TextView) findViewById(R.id.tv_birthday);
        birthdayView.setOnClickListener(this);

        boySexLayout = (LinearLayout) findViewById(R.id.layout_sex_boy);
        boySexLayout.setOnClickListener(this);
        girlSexLayout = (LinearLayout) findViewById(R.id.layout_sex_girl);
        girlSexLayout.setOnClickListener(this);

        boyIcon = (ImageView) findViewById(R.id.iv_sex_boy);
        girlIcon = (ImageView) findViewById(R.id.iv_sex_girl);
        boyText = (TextView) findViewById(R.id.tv_sex_boy);
        girlText = (TextView) findViewById(R.id.tv_sex_girl);
        kindergartenView = (TextView) findViewById(R.id.tv_kindergarten);
        gradeView = (TextView) findViewById(R.id.tv_grade);

        okButton = (Button) findViewById(R.id.bt_ok);
        okButton.setOnClickListener(this);

    }

    /**
     * Works out the mode and the child index from the intent, then fills every field from that
     * child and resets the photo flags; if no child is found, the fields stay empty.
     */
    private void loadData() {

        Intent intent = getIntent();
        if (intent != null && intent.getIntExtra("completeBabyInfo", 0) > 0) {
            mode = intent.getIntExtra("completeBabyInfo", 0);
        }

        if (mode > 0) {
            titleView.setText(R.string.fill_baobao_info);
        }

        // The active child is the default; a non-negative "index" extra replaces it.
        babyIndex = getActiveBabyIndex();
        if (intent != null && intent.getIntExtra("index", -1) > -1) {
            babyIndex = intent.getIntExtra("index", babyIndex);
        }

        BaobaoData baobaodata = getCurrentBaby();
        if (baobaodata != null) {
            uid = baobaodata.uid;

            nicknameView.setText(baobaodata.realname);

            // A birth year of 1972 or lower counts as unset. Otherwise month and day are
            // zero-padded, so year 2015, month 3, day 7 becomes "2015-03-07", the same yyyy-MM-dd
            // form that submit later splits on "-".
            if (baobaodata.birthyear > 1972) {
                StringBuilder builder = new StringBuilder();

                builder.append(baobaodata.birthyear);
                builder.append("-");
                if (baobaodata.birthmonth < 10) {
                    builder.append("0");
                }
                builder.append(baobaodata.birthmonth);
                builder.append("-");
                if (baobaodata.birthday < 10) {
                    builder.append("0");
                }
                builder.append(baobaodata.birthday);
                birthdayView.setText(builder.toString());
            } else {
                long nowmills = System.currentTimeMillis();
                today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(nowmills));
            }

            // A stored gender of 0 leaves both options unselected and the gender field at 0, which
            // blocks submit when mode is above 0.
            if (baobaodata.gender > 0) {
                updateGender(baobaodata.gender == 1);
            }

            // School and class are only shown here; they are not part of the save request.
            kindergartenView.setText(baobaodata.getFirstSchool().schoolname);
            gradeView.setText(baobaodata.getFirstSchool().getFirstClass().classname);

            String avatarUrl = baobaodata.avartar;
            if (TextUtils.isEmpty(avatarUrl)) {
                avatarView.setVisibility(View.GONE);
                addAvatarView.setVisibility(View.VISIBLE);
            } else {
                avatarView.setVisibility(View.VISIBLE);
                addAvatarView.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(avatarUrl, avatarView, ImageOptions.avatar);
            }

            avatarChanged = false;
            // An empty URL, or one containing "lasttime=0", counts as having no valid photo.
            avatarValid = !TextUtils.isEmpty(avatarUrl) && avatarUrl.indexOf("lasttime=0") == -1;
        }

    }

    /**
     * Selecting one option always clears the other, with orange plus black text for the selected
     * one and gray for the other.
     */
    private void updateGender(boolean boy) {
        if (boy) {
            boyIcon.setImageResource(R.drawable.circle_orange_yes);
            girlIcon.setImageResource(R.drawable.circle_gray_yes);
            boyText.setTextColor(getResources().getColor(R.color.black));
            girlText.setTextColor(getResources().getColor(R.color.gray1));
            gender = 1;
        } else {
            boyIcon.setImageResource(R.drawable.circle_gray_yes);
            girlIcon.setImageResource(R.drawable.circle_orange_yes);
            boyText.setTextColor(getResources().getColor(R.color.gray1));
            girlText.setTextColor(getResources().getColor(R.color.black));
            gender = 2;
        }
    }

    /**
     * Created on first use; dismissProgress sets the field back to null, so the next call builds a
     * new dialog.
     */
    private ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
        }
        return progressDialog;
    }

    public void showProgress(int resId) {
        getProgressDialog().setCancelable(true);
        getProgressDialog().setMessage(getText(resId));
        getProgressDialog().show();
    }

    /**
     * Setting the field to null here means a later showProgress gets a new dialog.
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

    /**
     * Finds the active child by matching uid; returns 0 when the array is null or no uid matches.
     */
    private int getActiveBabyIndex() {
        BaobaoData[] babies = UserService.getBaobaoArray();
        for (int i = 0; babies != null && i < babies.length; i++) {
            if (babies[i].uid == UserService.getActiveBaobao().uid) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns null when there is no login response, the index is out of range or the slot is
     * empty, so callers must check for null.
     */
    private BaobaoData getCurrentBaby() {
        RspLogin rspLogin = UserService.loginResponse;
        if (rspLogin != null && babyIndex < rspLogin.baobaodata.length && rspLogin.baobaodata[babyIndex] != null) {
            return rspLogin.baobaodata[babyIndex];
        } else {
            return null;
        }
    }

    /**
     * Checks run in a fixed order: required fields (only when mode is above 0), then the age
     * range, then the user's role. Only when all pass does it show progress and start the
     * upload-and-save chain.
     */
    private void submit() {
        String alterbd = birthdayView.getText().toString().trim();

        if (mode > 0) {
            if (!avatarValid) {
                ToastHelper.makeText(this, "宝宝头像未上传").show();
                return;
            } else if (TextUtils.isEmpty(alterbd)) {
                ToastHelper.makeText(this, "宝宝生日不能为空").show();
                return;
            } else if (gender == 0) {
                ToastHelper.makeText(this, "宝宝性别未设置").show();
                return;
            }
        }

        if (!TextUtils.isEmpty(alterbd)) {
            // Expects the yyyy-MM-dd text set by loadData or the calendar result, so chunks[0] is
            // the year and chunks[1] the month; the day is not used in the age check.
            String[] chunks = alterbd.split("\\-");

            int alterbyear = Integer.parseInt(chunks[0]);
            int alterbmonth = Integer.parseInt(chunks[1]);
            String alterbday = chunks[2];

            long nowmills = System.currentTimeMillis();
            // Age is a whole-month difference. Example: a year difference of 4 with current month
            // 3 and birth month 5 gives month -2, so the year drops to 3 and the month becomes 10.
            String year = (Integer.parseInt(new SimpleDateFormat("yyyy", Locale.CHINA)
                    .format(new Date(nowmills))) - alterbyear) + "";
            String month = (Integer.parseInt(new SimpleDateFormat("MM", Locale.CHINA)
                    .format(new Date(nowmills))) - alterbmonth) + "";
            if (Integer.parseInt(month) < 0) {// 如果当前月的月份小于生日
                year = (Integer.parseInt(year) - 1) + "";
                month = (12 + Integer.parseInt(month)) + "";
            }

            // Ages over 18 years are refused, and so are negative ages and a zero-year age with no
            // whole month, which means born in the current calendar month.
            if (Integer.parseInt(year) > 18) {
                ToastHelper.makeText(this, "宝宝年龄太大").show();
                return;
            } else if (Integer.parseInt(year) < 0) {
                ToastHelper.makeText(this, "宝宝年龄太小").show();
                return;
            } else if (Integer.parseInt(year) == 0 && Integer.parseInt(month) <= 0) {
                ToastHelper.makeText(this, "宝宝年龄太小").show();
                return;
            }
        }

        // Only the parent role may save; every other role gets a toast and nothing is sent.
        if (UserService.getRole() != UserInfo.GROUP_PARENT) {
            ToastHelper.makeText(this, "您没有权限修改宝宝信息").show();
            return;
        } else {
            getProgressDialog();
            showProgress(R.string.alter_posting_hint);

            uploadAvatarThenSave();
        }
    }

    /**
     * Posts the current name, birthday text and gender for uid. On success it updates the cached
     * child record in place, notifies listeners and finishes; on failure it shows the error text.
     */
    private void saveBabyInfo() {
        String nn = nicknameView.getText().toString().trim();
        String alterbd = birthdayView.getText().toString().trim();

        ReqBabyInfo reqBabyInfo = new ReqBabyInfo(uid, alterbd, gender);
        reqBabyInfo.realname = nn;

        // The request body is the JSON of reqBabyInfo; the callback below handles both network
        // errors and server answers.
        VolleyRequests.postRequest(1, ReqBabyInfo.URL, RspPersonalInfo.class, new ServerCallbacks.Callback() {

            @Override
            public void onResponse(Object response, XltError error) {
                handleResponse((RspPersonalInfo) response, error);
            }

            public void handleResponse(RspPersonalInfo response, XltError error) {
                String message = null;

                // A transport error or any res other than 1 leaves the cached child unchanged and
                // only sets a message to show.
                if (error != null) {
                    message = error.getMessage();

                } else if (response != null) {
                    if (response.res == 1) {
                        BaobaoData baby = getCurrentBaby();

                        if (baby != null) {
                            // The text is read again here, so the cached record gets whatever the
                            // field shows when the response arrives.
                            String alterbd = birthdayView.getText().toString();

                            baby.gender = gender;
                            baby.realname = nn;

                            if (!TextUtils.isEmpty(alterbd)) {
                                String[] chunks = alterbd.split("\\-");

                                baby.birthyear = Integer.parseInt(chunks[0]);
                                String month = chunks[1];
                                // A leading zero is stripped, so "03" becomes 3; the day part is
                                // handled the same way below.
                                if (month.startsWith("0"))
                                    month = month.substring(1);
                                baby.birthmonth = Integer.parseInt(month);
                                String day = chunks[2];
                                if (day.startsWith("0")) {
                                    day = day.substring(1);
                                }
                                baby.birthday = Integer.parseInt(day);

                                // Same month-difference age as in submit, recomputed from the
                                // values just stored.
                                long nowmills = System.currentTimeMillis();
                                String year = (Integer.parseInt(new SimpleDateFormat(
                                        "yyyy", Locale.CHINA).format(new Date(nowmills))) - baby.birthyear) + "";
                                String month2 = (Integer.parseInt(new SimpleDateFormat("MM",
                                        Locale.CHINA).format(new Date(nowmills))) - baby.birthmonth) + "";
                                if (Integer.parseInt(month2) < 0) {// 如果当前月的月份小于生日
                                    year = (Integer.parseInt(year) - 1) + "";
                                    month2 = (12 + Integer.parseInt(month2)) + "";
                                }

                                // Parts of zero are left out: 3 years 10 months gives "3岁10个月", 0
                                // years 5 months gives "5个月", and 0 and 0 give an empty string.
                                String age2 = "";
                                if (Integer.parseInt(year) > 0) {
                                    age2 += Integer.parseInt(year) + "岁";
                                }
                                if (Integer.parseInt(month2) > 0) {
                                    age2 += Integer.parseInt(month2) + "个月";
                                }
                                baby.age = age2;
                            }

                            // In MODE_COMPLETE the saved child becomes the active one; the cache
                            // is cleared and ActiveBabyChangedEvent posted only if selectBaobao
                            // returns true. Other modes post BabyInfoChangedEvent with the child's
                            // uid.
                            if (mode == MODE_COMPLETE) {
                                if (UserService.selectBaobao(baby.uid)) {
                                    MineDataCache.getInstance().clearCache();
                                    EventBus.getDefault().post(new ActiveBabyChangedEvent(UserService.getActiveBaobao()));
                                }
                            } else {
                                EventBus.getDefault().post(new BabyInfoChangedEvent(baby.uid));
                            }

                            // The screen closes only when the cached child was found; otherwise it
                            // stays open with the progress dismissed below.
                            finish();
                        }
                    } else {
                        message = response.msg;
                    }
                }

                // Runs on every path of this callback, including success, so the dialog never
                // outlives the request.
                dismissProgress();

                if (message != null) {
                    ToastHelper.makeText(ModifyBabyInfoActivity.this, message).show();
                }
            }
        }, VolleyRequests.gson.toJson(reqBabyInfo));
    }

    /**
     * Saves directly when no new photo was picked; otherwise it uploads the photo first and calls
     * saveBabyInfo only after the upload callback reports a response.
     */
    private void uploadAvatarThenSave() {
        if (!avatarChanged) {
            saveBabyInfo(); // 如果没改变头像，直接保存
        } else {
            avatarChanged = true;
            final BaobaoData baby = getCurrentBaby();
            if (baby != null) {
                // Drops the old photo URL from the image cache so the new upload is shown instead
                // of the cached copy.
                ImageOptions.removeFromCache(baby.avartar);
            }

            Map<String, String> uploadParams = new HashMap<String, String>();
            //上传参数设置
            uploadParams.put("uid", baby.uid + "");
            List<File> fs = new ArrayList<File>();
            // The file uploaded is the one from CacheDirHelper.getCaptureFile, not the "filepath"
            // path read in onActivityResult.
            fs.add(CacheDirHelper.getCaptureFile());


            // "avartar" is the form field name for the file part.
            MineApi.uploadPersonal(uploadUrl, "avartar", fs, uploadParams, new ResponseListener() {

                @Override
                public void onResponse(Object response, XltError error) {
                    handleUploadResponse((RspUploadPersonal) response, error);
                }

                public void handleUploadResponse(RspUploadPersonal response, XltError error) {

                    String message = null;

                    // On an upload error the profile is not saved; the dialog is closed and the
                    // error is shown.
                    if (error != null) {

                        message = error.getMessage();

                        dismissProgress();
                        ToastHelper.makeText(ModifyBabyInfoActivity.this, message).show();
                    } else if (response != null) {
                        // Changing the marker to "lasttime=1" makes the loadData check treat this
                        // child's photo as valid from now on.
                        if (baby.avartar.indexOf("lasttime=0") != -1) {
                            baby.avartar = baby.avartar.replace("lasttime=0", "lasttime=1");
                        }
                        // 头像上传成功，保存宝宝信息
                        saveBabyInfo();
                    }
                }
            });
        }
    }

    /**
     * The keyboard is hidden for every click; the ids are then checked in separate if blocks, and
     * each click matches exactly one of them.
     */
    @Override
    public void onClick(View v) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(v.getWindowToken(), 0);
        int id = v.getId();
        if (id == R.id.actionbar_back) { // back
            exit();
        }

        if (id == R.id.iv_photo || id == R.id.iv_photo2) {
            startActivityForResult(new Intent(this, CaptureAndPickActivity.class), REQUEST_CROP);
        }

        if (id == R.id.layout_sex_boy) {
            updateGender(true);
        }
        if (id == R.id.layout_sex_girl) {
            updateGender(false);
        }
        // The calendar opens on the shown birthday if there is one, otherwise on today; today is
        // only set when the child had no birth year.
        if (id == R.id.tv_birthday) {
            Intent intent = new Intent(this, CalendarActivity.class);
            String str = today;
            if (!TextUtils.isEmpty(birthdayView.getText().toString())) {
                str = birthdayView.getText().toString();
            }
            intent.putExtra("date", str);
            startActivityForResult(intent, REQUEST_DATE);
        }

        if (id == R.id.bt_ok) {
            submit();
        }

    }

    /**
     * Results other than RESULT_OK are ignored, so cancelling the calendar or the crop keeps the
     * current values.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_DATE && data != null) {
                String date2 = data.getStringExtra("date");
                birthdayView.setText(date2);

            } else if (requestCode == REQUEST_CROP && data != null) {
                // A crop result marks the photo as changed and valid, which satisfies the photo
                // check in submit even before the upload runs.
                avatarChanged = true;
                avatarValid = true;
                avatarView.setVisibility(View.VISIBLE);
                addAvatarView.setVisibility(View.GONE);

                if (cropBitmap != null) {
                    cropBitmap.recycle();
                    cropBitmap = null;
                }

                // decodeFile gives null for an unreadable path, which leaves the round view
                // without a bitmap.
                try {
                    cropBitmap = BitmapFactory.decodeFile(data.getStringExtra("filepath"));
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
     * Only MODE_EDIT, which is a "completeBabyInfo" extra of 1, posts BabyInfoChangedEvent(-1)
     * before closing; every other mode just finishes.
     */
    protected void exit() {
        if (mode == MODE_EDIT) {
            EventBus.getDefault().post(new BabyInfoChangedEvent(-1));
        }
        finish();
    }

    /**
     * Only the first back key event (repeat count 0) calls exit; the event is still passed to the
     * superclass after that.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
