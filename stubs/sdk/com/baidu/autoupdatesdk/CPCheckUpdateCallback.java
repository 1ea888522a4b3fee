// Stand-in for Baidu's app update SDK (com.baidu.autoupdatesdk): the answer of a version check.
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    /** Both null: no new version. */
    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
