/*
 * Menu screen offering ways to follow a child: entering an invite code, following classmates of
 * the active child, inviting by phone number, or checking how to confirm a child is one's own.
 * Each row opens its own activity for a result, and only a successful invite-code result is passed
 * back to this screen's caller.
 */
package com.dalberia.parent.ui.attention;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevan.base.server.UserService;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.R;

public class AttentionBabyActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * One request code per option, so onActivityResult can tell which screen returned.
     */
    private static final int REQUEST_INVITE_CODE = 3008;
    private static final int REQUEST_CLASS = 3009;
    private static final int REQUEST_PHONE = 3010;
    private static final int REQUEST_CHECK_BABY = 3011;
    
    private LinearLayout inviteCodeLayout;
    private LinearLayout inviteClassLayout;
    private LinearLayout invitePhoneLayout;
    private LinearLayout checkMyBabyLayout;
    private TextView     attentionTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs.
        setContentView(R.layout.activity_attention_baby);
        super.onCreate(savedInstanceState);
        initViews();
    }
    private void initViews(){
        inviteCodeLayout=(LinearLayout) findViewById(R.id.invate_code_attention_baby);
        inviteCodeLayout.setOnClickListener(this);
        inviteClassLayout=(LinearLayout) findViewById(R.id.invate_class_attention_baby);
        inviteClassLayout.setOnClickListener(this);
        invitePhoneLayout=(LinearLayout) findViewById(R.id.invate_phone_attention_baby);
        invitePhoneLayout.setOnClickListener(this);
        checkMyBabyLayout=(LinearLayout) findViewById(R.id.check_my_attention_baby);
        checkMyBabyLayout.setOnClickListener(this);
        attentionTitle= (TextView) findViewById(R.id.invate_class_attention_baby_textView);
        // Builds the heading as "follow <active child's real name>'s classmates" from
        // UserService's active child.
        attentionTitle.setText("关注"+UserService.getActiveBaobao().realname+"同班宝宝");
    }

    @Override
    public void onClick(View v) {
        // Each of the four row ids opens one activity; the ifs are independent, and any other id
        // does nothing.
        int vid=v.getId();
        //我有邀请码
        if(vid==R.id.invate_code_attention_baby){
            Intent intent = new Intent(this, InputInvateCodeActivity.class);
            startActivityForResult(intent,REQUEST_INVITE_CODE);
        }
        //一起上课
        if(vid==R.id.invate_class_attention_baby){
            Intent intent = new Intent(this, AttentionClassBabyActivity.class);
            startActivityForResult(intent,REQUEST_CLASS);
        }
        //邀请手机号
        if(vid==R.id.invate_phone_attention_baby){
            Intent intent = new Intent(this, InputPhoneNumActivity.class);
            startActivityForResult(intent,REQUEST_PHONE);
        }
        //怎么确定是自己的宝宝
        if(vid==R.id.check_my_attention_baby){
            Intent intent = new Intent(this, VerifyAttentionMyBabyActivity.class);
            startActivityForResult(intent,REQUEST_CHECK_BABY);
        }
        
    }
    @Override
    protected int getTitleResId() {
        return R.string.attention_baby;
    }

    @Override
    protected void onBackClick() {
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the invite-code screen returning RESULT_OK makes this screen report RESULT_OK and
        // close; every other result is ignored.
        switch (requestCode) {
        //我有邀请码
        case REQUEST_INVITE_CODE:
            
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
            break;
            
        default:
        break;
        }
    }
}
