/*
 * Lets the user bind a baby to their account by entering the baby's invite code. The save button
 * sends the trimmed code through MineApi.requestInviteCode; a reply whose uid is positive gets a
 * computed age string and is appended to the baby array held in UserService.loginResponse. A
 * dialog then confirms the addition, and its OK button finishes the screen, first opening
 * FillRelationActivity when the baby's gxid is 0.
 */
package com.bellarix.UI.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.seldevan.base.XltbgApplication;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.RspLogin;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.bean.mine.ReqInviteCode;
import com.bellarix.UI.ui.user.FillRelationActivity;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.bellarix.UI.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 我的宝宝——填写邀请码界面，用于用户通过宝宝邀请码将宝宝绑定到自己账号中
 */

public class InviteBabyActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText inviteCodeEdit;
    private Button saveButton;
    /**
     * Set in addBaobaoToAccount to how many babies the account had before the new one was
     * appended.
     */
    private int baobaoCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mine_invite_baby);
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        inviteCodeEdit = (EditText) findViewById(R.id.et_invite_code);

        saveButton = (Button) findViewById(R.id.bt_save);
        saveButton.setOnClickListener(this);

        ImageView backView = (ImageView) findViewById(R.id.actionbar_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                onBackClick();
            }
        });
    }

    @Override
    public void onClick(View v) {
        hideKeyboard(v);

        final int id = v.getId();
        if (id == R.id.bt_save) {
            submitInviteCode();
        }
    }

    private void submitInviteCode() {
        String invateCode = inviteCodeEdit.getText().toString().trim();
        // An empty code is rejected with a toast and no request is sent.
        if (TextUtils.isEmpty(invateCode)) {
            ToastHelper.makeToast(this, "请输入邀请码").show();
        } else {
            showProgress(R.string.regist_request_verifying);
            ReqInviteCode inviteRequest = new ReqInviteCode(invateCode);
            MineApi.requestInviteCode(inviteRequest, new ResponseListener() {
                @Override
                public void onResponse(Object response, XltError error) {
                    handleInviteResponse((BaobaoData) response, error);
                }

                public void handleInviteResponse(BaobaoData response, XltError error) {
                    // Errors are toasted, and a reply with uid of zero or less is ignored. In
                    // every case the progress is dismissed last, after any confirmation dialog has
                    // been shown.
                    if (error != null) {
                        ToastHelper.makeToast(InviteBabyActivity.this, error.getMessage()).show();
                    } else {
                        if (response != null && response.uid > 0) {
                            addBaobaoToAccount(response);
                        }
                    }
                    dismissProgress();
                }
            });
        }
    }

    private void addBaobaoToAccount(BaobaoData baobao) {
        RspLogin result = UserService.loginResponse;
        // Without a stored login response, neither the baby list nor the dialog is touched.
        if (result == null) return;

        // 这里计算宝宝岁数并格式化
        long time = System.currentTimeMillis();
        String currentYear = new SimpleDateFormat("yyyy", Locale.CHINA).format(new Date(time));
        String currentMonth = new SimpleDateFormat("MM", Locale.CHINA).format(new Date(time));

        // Age uses only the current year and month, not the day. Example: with a year difference
        // of 2, current month 3 and birth month 5, month is -2, so year becomes 1 and month 10,
        // giving "1岁10个月".
        int year = Integer.parseInt(currentYear) - baobao.birthyear;
        int month = Integer.parseInt(currentMonth) - baobao.birthmonth;
        if (month < 0) {
            year--;
            month = 12 + month;
        }
        // Zero parts are dropped, so a baby born in the current month gets an empty string and one
        // born in the same month some years ago gets only the years part.
        String age = "";
        if (year > 0) {
            age += year + "岁";
        }
        if (month > 0) {
            age += month + "个月";
        }
        baobao.age = age;

        // Builds a new array one slot longer, copies the existing babies in order and puts the new
        // one last; a null list becomes a one-element array. Assigning it to result.baobaodata
        // changes the login response object that UserService holds.
        BaobaoData[] bbgs = null;
        if (result.baobaodata != null) {
            baobaoCount = result.baobaodata.length;
            bbgs = new BaobaoData[result.baobaodata.length + 1];
            for (int index = 0; index < result.baobaodata.length; index++) {
                bbgs[index] = result.baobaodata[index];

            }
            bbgs[result.baobaodata.length] = baobao;
        } else {
            baobaoCount = 0;
            bbgs = new BaobaoData[1];
            bbgs[0] = baobao;
        }

        result.baobaodata = bbgs;

        final CommonAlertDialog dialog = new CommonAlertDialog(this);
        dialog.setMessage("您已成功添加了宝宝\"" + baobao.realname + "\",快去看看宝宝的最新变化吧");
        // The button labelled 确定 is the negative button and is the one that closes the screen; 取消
        // only dismisses the dialog and leaves the user here.
        dialog.setNegativeButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When gxid is 0, a long toast is shown and FillRelationActivity is opened with
                // the baby's gxid, gxname and uid and the user's nickname, before this screen
                // finishes.
                if (baobao != null && baobao.gxid == 0) {
                    ToastHelper.makeText(XltbgApplication.getContext(),
                            R.string.alter_fill_baobao_gx, Toast.LENGTH_LONG)
                            .show();
                    Intent intent = new Intent(InviteBabyActivity.this,
                            FillRelationActivity.class);
                    intent.putExtra("iRelation", baobao.gxid);
                    intent.putExtra("sRelation", baobao.gxname);
                    intent.putExtra("Nickname", UserService.getUserInfo()
                            .getNickname());
                    intent.putExtra("BaobaoUID", baobao.uid);
                    startActivity(intent);
                }
                InviteBabyActivity.this.finish();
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

    @Override
    protected int getTitleResId() {
        return R.string.regist_input_request_code;
    }

    @Override
    protected int getRightImageResId() {
        return 0;
    }
}
