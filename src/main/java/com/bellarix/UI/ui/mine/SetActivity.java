/*
 * Settings screen with three click targets. The account and skin rows start activities by implicit
 * action string, and the logout button opens a confirmation dialog. Confirming calls logout, which
 * sends ReqExitLogin through MineApi. When any response arrives, logout resets local session state
 * and closes the screen.
 */
package com.bellarix.UI.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.seldevan.base.server.CookieHttpStack;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.util.AppPreferences;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.bean.mine.ReqExitLogin;
import com.bellarix.UI.server.bean.mine.RspPersonalInfo;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.bellarix.UI.R;

/**
 * 设置：账号与安全、主题、退出登录
 */
public class SetActivity extends BaseFragmentActivity implements View.OnClickListener {

    private CommonAlertDialog logoutDialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, SetActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mine_set);
        super.onCreate(savedInstanceState);

        findViewById(R.id.layout_account).setOnClickListener(this);
        findViewById(R.id.layout_skin).setOnClickListener(this);
        findViewById(R.id.bt_logout).setOnClickListener(this);
    }

    @Override
    protected int getTitleResId() {
        return R.string.mine_set;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_account) {
            // An implicit intent: some activity must declare this exact action in an intent
            // filter, or startActivity throws ActivityNotFoundException.
            startActivity(new Intent("babygroup.intent.action.AccountInfoActivity"));
        } else if (id == R.id.layout_skin) {
            startActivity(new Intent("babygroup.intent.action.SkinSettingActivity"));
        } else if (id == R.id.bt_logout) {
            showLogoutDialog();
        }
    }

    private void showLogoutDialog() {
        // The dialog is built once and reused, so repeated taps on logout show the same instance.
        if (logoutDialog == null) {
            logoutDialog = new CommonAlertDialog(this);
            logoutDialog.setTitle(R.string.alter_title_tip);
            logoutDialog.setMessage("确定退出当前账号吗？");
            // CommonAlertDialog buttons do not close the dialog on their own, so each listener
            // dismisses it first.
            logoutDialog.setNegativeButton(getString(android.R.string.no), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logoutDialog.dismiss();
                }
            });
            logoutDialog.setPositiveButton(getString(android.R.string.yes), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logoutDialog.dismiss();
                    logout();
                }
            });
        }
        logoutDialog.show();
    }

    private void logout() {
        showProgress(R.string.alter_posting_hint);
        MineApi.logout(new ReqExitLogin(), new ResponseListener<RspPersonalInfo>() {
            // Neither response nor error is read, so the local logout proceeds even when the
            // request fails.
            @Override
            public void onResponse(RspPersonalInfo response, XltError error) {
                dismissProgress();
                // saveCookies is called only after clearCookies. Then the stored password is
                // replaced by an empty string and the session is flagged invalid before the screen
                // closes.
                CookieHttpStack.clearCookies();
                AppPreferences.getInstance().saveCookies();
                UserService.savePassword("");
                UserService.setSessionInvalid(true);
                finish();
            }
        });
    }
}
