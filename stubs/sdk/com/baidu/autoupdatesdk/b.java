// Stand-in for Baidu's app update SDK (com.baidu.autoupdatesdk), its obfuscated entry the hub calls on start:
// a silent update check, which finds no new version here.
package com.baidu.autoupdatesdk;

import android.app.Activity;

public final class b {
    private b() {}

    public static void a(Activity activity) {
        BDAutoUpdateSDK.cpUpdateCheck(activity, new CPCheckUpdateCallback() {
            @Override
            public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
            }
        });
    }
}
