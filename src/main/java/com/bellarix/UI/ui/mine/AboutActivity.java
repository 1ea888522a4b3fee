/*
 * Shows an about screen with the installed version name and three tappable rows: check for
 * updates, open help, and rate the app in a store. A version check shows a shared indeterminate
 * progress dialog, then starts the auto-update SDK's check with UpdateCheckCallback. If that
 * reports nothing, the dialog is dismissed and a toast is shown. Otherwise the SDK's own update UI
 * takes over, and UpdateDismissListener dismisses the dialog when that UI completes. onDestroy
 * also dismisses the same dialog.
 */
package com.bellarix.UI.ui.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.util.SkinManager;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.ui.gift.HelpActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.bellarix.UI.R;

import java.util.List;

public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ProgressDialog progressDialog;
    private LinearLayout checkVersionLayout;
    private TextView versionText;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already has the
        // content view in place.
        setContentView(R.layout.mine_about);
        super.onCreate(savedInstanceState);
        initViews();
    }


    private void initViews() {
        checkVersionLayout = (LinearLayout) findViewById(R.id.layout_check_version);
        versionText = (TextView) findViewById(R.id.tv_version);
        backButton = (ImageView) findViewById(R.id.actionbar_back);
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        checkVersionLayout.setOnClickListener(this);
        findViewById(R.id.layout_grade).setOnClickListener(this);
        findViewById(R.id.layout_help).setOnClickListener(this);
        // The label shows whatever getAppVersionName returns, including its single-space fallback
        // when the package lookup fails.
        versionText.setText(String.format("当前版本%s", getAppVersionName()));

        // The skin manager maps the default background drawable to the resource of the active
        // skin.
        findViewById(R.id.root).setBackgroundResource(SkinManager.getInstance().mapResourceId(R.drawable.main_bg_repeat));

        // One dialog is created here and reused for every version check; it is indeterminate
        // because the SDK callbacks only report completion, not progress.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
    }

    private String getAppVersionName() {
        PackageManager pm = this.getPackageManager();
        // This single space is what the label shows if the package lookup throws.
        String LocVerName = " ";
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            // Concatenating with an empty string turns a null versionName into the text "null"
            // rather than a null reference.
            LocVerName = pi.versionName + "";
            Log.i("UploadRecv", "LocVerName = " + LocVerName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("tag", e.getMessage());
        }
        return LocVerName;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.layout_check_version) {
            // 检测版本
            progressDialog.show();
            // The progress dialog stays up until UpdateCheckCallback or UpdateDismissListener
            // dismisses it.
            BDAutoUpdateSDK.cpUpdateCheck(AboutActivity.this, new UpdateCheckCallback());
        } else if (viewId == R.id.layout_help) {
            // 帮助中心
            HelpActivity.start(AboutActivity.this);
        } else if (viewId == R.id.layout_grade) {
            //评分
            try {
                // The market scheme opens an installed app store directly; if no activity can
                // handle it, startActivity throws and the catch block opens a web store page
                // instead.
                final String shopUri = "market://details?id=" + getPackageName();
                Intent instantiate = new Intent(Intent.ACTION_VIEW, Uri.parse(shopUri));
                instantiate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(instantiate);
            } catch (Exception e) {
                // Fallback path: the same package name is passed to a web page, which any browser
                // can open.
                final String shopUri = "http://a.app.qq.com/o/simple.jsp?pkgname=" + getPackageName();
                Intent instantiate = new Intent(Intent.ACTION_VIEW, Uri.parse(shopUri));
                this.startActivity(instantiate);
            }
        }
    }

    private void configureUmengUpdate() {
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(updateListener);
    }

    final UmengUpdateListener updateListener = new UmengUpdateListener() {
        @Override
        public void onUpdateReturned(int updateStatus,
                                     UpdateResponse updateInfo) {
            switch (updateStatus) {

                case 0: // has update
                    UmengUpdateAgent.showUpdateDialog(AboutActivity.this, updateInfo);
                    break;
                case 1: // has no update
                    ToastHelper.makeText(AboutActivity.this, "当前已是最新版本").show();
                    break;
                case 2: // none wifi
                    ToastHelper.makeText(AboutActivity.this, "没有wifi").show();
                    break;
                case 3: // time out
                    ToastHelper.makeText(AboutActivity.this, "更新超时，请重试").show();
                    break;

            }
        }
    };

    private boolean isPackageInstalled(String pkgName) {
        List<PackageInfo> lst = getPackageManager()
                .getInstalledPackages(0);

        for (PackageInfo pi : lst) {
            Log.d("isAvilible", pi.packageName);
        }
        return true;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected int getRightImageResId() {
        return 0;
    }

    /**
     * Dismissing here keeps the dialog from being left showing after the activity's window is
     * gone, for example if the user leaves during a check.
     */
    @Override
    protected void onDestroy() {
        progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Both arguments null means the SDK found no update; any non-null result hands control to the
     * SDK's update UI.
     */
    private class UpdateCheckCallback implements CPCheckUpdateCallback {

        @Override
        public void onCheckUpdateCallback(AppUpdateInfo result, AppUpdateInfoForInstall update_error) {
            if (result == null && update_error == null) {
                progressDialog.dismiss();
                ToastHelper.makeText(AboutActivity.this, "当前已是最新版本").show();
            } else {
                BDAutoUpdateSDK.uiUpdateAction(AboutActivity.this, new UpdateDismissListener());
            }
        }
    }

    /**
     * Called when the SDK's update UI finishes, and only then is the progress dialog closed.
     */
    private class UpdateDismissListener implements UICheckUpdateCallback {

        @Override
        public void onCheckComplete() {
            progressDialog.dismiss();
        }
    }

}
