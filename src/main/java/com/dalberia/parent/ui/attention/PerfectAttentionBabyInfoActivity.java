/*
 * Shows the active baby's profile and lets the parent change only their relation to the baby
 * before saving. onCreate binds the views and fills them from UserService.getActiveBaobao, copying
 * the uid, relation id and relation name into fields. The relation row opens
 * SelectRelationActivity for a result, and onActivityResult writes the choice back into those
 * fields and the label. The OK button checks that the relation label is not blank, shows progress
 * and sends uid, name, birthday, gender and relation through AttentionApi.perfectBabyInfo. A
 * non-null reply posts BabyInfoChangedEvent, returns RESULT_OK and finishes.
 */
package com.dalberia.parent.ui.attention;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.SchoolData;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.CircleImageView;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.ToastHelper;
import com.dalberia.parent.server.AttentionApi;
import com.dalberia.parent.server.bean.attention.PerfectBabyInfoRecvPackage;
import com.dalberia.parent.server.bean.attention.PerfectBabyInfoSendPackage;
import com.bellarix.UI.R;
import com.bellarix.UI.event.BabyInfoChangedEvent;
import com.bellarix.UI.ui.user.SelectRelationActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PerfectAttentionBabyInfoActivity extends BaseFragmentActivity implements View.OnClickListener
{
    private CircleImageView avatarImage;
    private ImageView avatarPlaceholder;
    private TextView realnameText;
    private TextView birthdayText;
    private LinearLayout realnameLayout;
    /**
     * Today's date as yyyy-MM-dd. It is set only when the stored birth year is not above 1972, and
     * in that case the birthday label is left unset.
     */
    private  String defaultBirthday;
    private LinearLayout boyLayout;
    private LinearLayout girlLayout;
    private ImageView boyIcon,girlIcon;
    private TextView boyText,girlText;
    private TextView areaText;
    private LinearLayout areaLayout;
    private TextView schoolText;
    private LinearLayout schoolLayout;
    private TextView classText;
    private LinearLayout classLayout;
    private TextView relationText;
    private LinearLayout relationLayout;

    /**
     * 0 when no gender is chosen, 1 for boy, 2 for girl, as set by setGender; it is sent as is
     * with the save request.
     */
    private int gender    = 0;
    /**
     * Uid of the baby being saved, copied from the active baby; it stays 0 if there is none.
     */
    private long babyUid = 0;
    /**
     * Relation id and name sent on save. They start from the baby record and are replaced by the
     * relation picker's result.
     */
    private int relationId = 0;
    private String relationName  = "";
    /**
     * Request code that ties the relation picker's result to its case in onActivityResult.
     */
    private static final int REQUEST_SELECT_RELATION = 3005;
    private Button okButton;
    private int pendingFlag = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_perfect_attention_baby_info)	;
        super.onCreate( savedInstanceState );
        initViews();
        fillBabyInfo();
    }

    /**
     * For callers that want RESULT_OK back after a save; launch below starts the same screen
     * without expecting a result.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PerfectAttentionBabyInfoActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, PerfectAttentionBabyInfoActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Many views get the click listener here, but onClick acts only on the OK button, the relation
     * row, the name row and the birthday label. Taps on the rest only hide the keyboard.
     */
    private void initViews()
    {
        avatarImage       = (CircleImageView) findViewById(R.id.perfect_attention_iv_photo);
        avatarImage.setOnClickListener(this);
        avatarPlaceholder = (ImageView) findViewById(R.id.perfect_attention_iv_photo2);
        avatarPlaceholder.setOnClickListener(this);
        realnameText      = (TextView) findViewById(R.id.perfect_attention_et_realname);
        realnameLayout    = (LinearLayout) findViewById(R.id.perfect_attention_et_realname_LinearLayout);
        realnameLayout.setOnClickListener(this);
        birthdayText      = (TextView) findViewById(R.id.perfect_attention_tv_birthday);
        birthdayText.setOnClickListener(this);
        boyLayout         = (LinearLayout) findViewById(R.id.perfect_attention_layout_sex_boy);
        boyLayout.setOnClickListener(this);
        girlLayout        = (LinearLayout) findViewById(R.id.perfect_attention_layout_sex_girl);
        girlLayout.setOnClickListener(this);
        boyIcon           = (ImageView) findViewById(R.id.perfect_attention_iv_sex_boy);
        girlIcon          = (ImageView) findViewById(R.id.perfect_attention_iv_sex_girl);
        boyText           = (TextView) findViewById(R.id.perfect_attention_tv_sex_boy);
        girlText          = (TextView) findViewById(R.id.perfect_attention_tv_sex_girl);
        areaText          = (TextView) findViewById(R.id.perfect_attention_tv_area);
        areaLayout        = (LinearLayout) findViewById(R.id.perfect_attention_tv_area_LinearLayout);
        areaLayout.setOnClickListener(this);
        schoolText        = (TextView) findViewById(R.id.perfect_attention_tv_school);
        schoolLayout      = (LinearLayout) findViewById(R.id.perfect_attention_tv_school_LinearLayout);
        schoolLayout.setOnClickListener(this);
        classText         = (TextView) findViewById(R.id.perfect_attention_tv_class);
        classLayout       = (LinearLayout) findViewById(R.id.perfect_attention_tv_class_LinearLayout);
        classLayout.setOnClickListener(this);
        relationText      = (TextView) findViewById(R.id.perfect_attention_tv_relation);
        relationLayout    = (LinearLayout) findViewById(R.id.perfect_attention_tv_relation_LinearLayout);
        relationLayout.setOnClickListener(this);
        okButton          = (Button) findViewById(R.id.perfect_attention_bt_ok);
        okButton.setOnClickListener(this);
    }


    /**
     * Called once from onCreate after initViews, so every view already exists. Without an active
     * baby nothing is filled and the fields keep their defaults.
     */
    private void fillBabyInfo() {
        BaobaoData baobao = UserService.getActiveBaobao();
        if (baobao != null) {
            babyUid    = baobao.uid;
            relationId = baobao.gxid;
            relationName = baobao.gxname;
            realnameText.setText(baobao.realname);
            relationText.setText(baobao.gxname);
            String birthdayStr = "";
            // A birth year of 1972 or below, including a stored 0, counts as unset. Month and day
            // are zero-padded, e.g. year 2015, month 3, day 7 becomes "2015-03-07".
            if(baobao.birthyear > 1972){
                StringBuilder strB = new StringBuilder();
                strB.append(baobao.birthyear);
                strB.append("-");
                if (baobao.birthmonth < 10) {
                    strB.append("0");
                }
                strB.append(baobao.birthmonth);
                strB.append("-");
                if (baobao.birthday < 10) {
                    strB.append("0");
                }
                strB.append(baobao.birthday);
                birthdayStr = strB.toString();
                birthdayText.setText(birthdayStr);
            }
            else{
                Date now = new Date(System.currentTimeMillis());
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                defaultBirthday = dateFormat.format(now);
            }
            // Gender 1 selects boy, and any other positive value selects girl. A 0 leaves both
            // options unhighlighted and the gender field at 0.
            if(baobao.gender > 0){
                setGender(baobao.gender == 1 ? true : false);
            }
            SchoolData school = baobao.getFirstSchool();
            SchoolData shSchool = baobao.getShFirstSchool();
            // The primary school is shown when it has a province, or when the second record lacks
            // one too, and then only its province appears. Otherwise the second record's province,
            // city and district are joined with no separator, e.g. "A", "B" and "C" give "ABC".
            if(school.resideprovince != null || shSchool.resideprovince == null){
                areaText.setText(school.resideprovince);
                schoolText.setText(school.schoolname);
                classText.setText(school.getFirstClass().classname);
            }
            else{
                areaText.setText(shSchool.resideprovince + shSchool.residecity + shSchool.residedist);
                schoolText.setText(shSchool.schoolname);
                classText.setText(shSchool.getFirstClass().classname);
            }

            String avatarUrl = baobao.avartar;
            // A null or empty URL shows the placeholder image. Otherwise ImageLoader loads the
            // picture into the round view with the avatar options.
            if (TextUtils.isEmpty(avatarUrl)) {
                avatarImage.setVisibility(View.GONE);
                avatarPlaceholder.setVisibility(View.VISIBLE);
            } else {
                avatarImage.setVisibility(View.VISIBLE);
                avatarPlaceholder.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(baobao.avartar, avatarImage, ImageOptions.avatar);
            }
        }
    }

    /**
     * Marks the chosen option with the orange icon and black text and greys out the other one;
     * stores 1 for boy or 2 for girl.
     */
    private void setGender(boolean isBoy) {
        if(isBoy) {
            boyIcon.setImageResource(R.drawable.circle_orange_yes);
            girlIcon.setImageResource(R.drawable.circle_gray_yes);
            boyText.setTextColor(getResources().getColor(R.color.black));
            girlText.setTextColor(getResources().getColor(R.color.gray1));
            gender = 1;
        }
        else {
            boyIcon.setImageResource(R.drawable.circle_gray_yes);
            girlIcon.setImageResource(R.drawable.circle_orange_yes);
            boyText.setTextColor(getResources().getColor(R.color.gray1));
            girlText.setTextColor(getResources().getColor(R.color.black));
            gender = 2;
        }
    }

    /**
     * Only the relation label is checked, so name and birthday are sent as displayed even when
     * blank. The progress dialog shown here is closed in the save callback.
     */
    private void checkAndSubmit() {
        if(relationText.getText().toString().trim().length() == 0)
        {
            ToastHelper.makeText(this, "关系不能为空").show();
        }
        else{
            showProgress(R.string.alter_posting_hint);
            confirmSubmit();
        }
    }
    private void submitBabyInfo()
    {
        // Read from labels that this screen never lets the user edit, so they hold what
        // fillBabyInfo set. The birthday is "" when the stored year was 1972 or below.
        String birthdayStr = birthdayText.getText().toString().trim();
        String realname = realnameText.getText().toString().trim();

        AttentionApi.perfectBabyInfo(new PerfectBabyInfoSendPackage(babyUid,realname,birthdayStr,gender,0,relationId,relationName),
                new ResponseListener() {
                    @Override
                    public void onResponse(Object response, XltError error) {
                        onSubmitResponse((PerfectBabyInfoRecvPackage) response, error);
                    }

                    public void onSubmitResponse(PerfectBabyInfoRecvPackage pbirp, XltError error) {
                        String msg = null;
                        if (error != null) {
                            msg = error.getMessage();
                        } else if (pbirp != null) {
                            // Any non-null reply counts as success: it posts BabyInfoChangedEvent
                            // with -1L, sets RESULT_OK and closes the screen.
                            EventBus.getDefault().post(new BabyInfoChangedEvent(-1L));
                            setResult(RESULT_OK);
                            finish();
                        }
                        // The progress dialog closes on every path. An error shows its message,
                        // and a null reply with no error leaves the screen open silently.
                        dismissProgress();
                        if (msg != null) {
                            ToastHelper.makeText(PerfectAttentionBabyInfoActivity.this, msg).show();
                        }
                    }
                }
        );
    }

    private void confirmSubmit()
    {
        submitBabyInfo();

    }

    @Override
    public void onClick(View v)
    {
        // The soft keyboard is hidden on every click, before the click is dispatched by view id.
        InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        int id = v.getId();
        if (id == R.id.perfect_attention_bt_ok) {
            checkAndSubmit();
        }
        if (id == R.id.perfect_attention_tv_relation_LinearLayout) {
            Intent intent = new Intent(this, SelectRelationActivity.class);
            // The current id and name go under "iRelation" and "sRelation", the same keys read
            // back in onActivityResult.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("iRelation", relationId);
            intent.putExtra("sRelation", relationName);
            startActivityForResult(intent,REQUEST_SELECT_RELATION);
        }
        if (id == R.id.perfect_attention_et_realname_LinearLayout
                || id == R.id.perfect_attention_tv_birthday) {
            // Name and birthday cannot be changed here; tapping them only shows a message that
            // just the relation may be edited.
            Toast.makeText(getApplicationContext(), String.format("您只有权限修改您与宝宝的关系"),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result leaves the relation unchanged.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_SELECT_RELATION:
                if (data == null)
                    break;
                Bundle extras = data.getExtras();
                if (extras == null)
                    break;
                // The id is taken whenever extras exist, and is 0 if the key is missing. Name and
                // label change only for a non-empty name, so an empty name keeps the old label
                // while the id is still replaced.
                relationId = extras.getInt("iRelation");
                String sRelation = extras.getString("sRelation");
                if (sRelation.length() > 0){
                    relationText.setText(sRelation);
                    relationName = sRelation;
                }
                break;

        }

    }
    @Override
    protected int getTitleResId()
    {
        return R.string.attention_perfect_attention_baby_name;
    }

    @Override
    protected void onBackClick() {

        checkRelationAndFinish();
    }

    /**
     * Shows a reminder if the relation is blank, then finishes either way; nothing is saved on
     * this path.
     */
    protected void checkRelationAndFinish()
    {
        if(relationText.getText().toString().trim().length() == 0){
            ToastHelper.makeText(this, "您必须完善和宝宝的关系").show();
        }
        finish();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back press (repeat count 0) runs checkRelationAndFinish. The event is
        // then still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            onBackClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
