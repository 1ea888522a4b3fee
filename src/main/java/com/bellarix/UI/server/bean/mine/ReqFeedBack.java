/*
 * Feedback request whose device, app and token fields are filled by field initializers on each
 * construction.
 */
package com.bellarix.UI.server.bean.mine;

import android.os.Build;

import com.seldevan.base.XltbgApplication;
import com.seldevan.base.util.AppPreferences;
import com.seldevan.base.util.DeviceInfo;
import com.seldevan.base.server.UserService;

public class ReqFeedBack {
    public static final String URL = "mod=bbq&ac=feedback_add&cmdcode=35";

    /**
     * Field initializers run before this body, so tel and content are the only values callers
     * supply. appver, osver, phonetype, network and token are read at the moment of construction
     * and are not refreshed afterwards.
     */
    public ReqFeedBack(String phone, String content) {
        tel = phone;
        this.content = content;
    }

    public String content;

    public String ostype = "android";

    /**
     * appsource and ostype are fixed literals, the same for every instance.
     */
    public String tel,
            appver = DeviceInfo.getAppVersion(),
            osver = Build.VERSION.RELEASE,
            phonetype = Build.MODEL,
            appid = UserService.pendingRealname,
            appname = XltbgApplication.getContext().getApplicationInfo()
                    .loadLabel(XltbgApplication.getContext().getPackageManager()).toString(),
            token = AppPreferences.getInstance().getToken(
                    XltbgApplication.getContext()),
            network = DeviceInfo.getNetworkType(),
            appsource = "offical";
}
