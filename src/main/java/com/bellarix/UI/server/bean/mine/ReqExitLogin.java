/*
 * Request body for URL and URL_UPDATE_TOKEN, filled from the stored token when an instance is
 * built.
 */
package com.bellarix.UI.server.bean.mine;

import com.seldevan.base.XltbgApplication;
import com.seldevan.base.util.AppPreferences;
import com.seldevan.base.server.UserService;

public class ReqExitLogin {
    public static final String URL = "mod=member&ac=logout&cmdcode=37";

    public static final String URL_UPDATE_TOKEN = "mod=bbq&ac=mod_token&cmdcode=57";

    /**
     * Reads the current token once, so a token saved after construction is not sent; appid copies
     * UserService.pendingRealname.
     */
    public ReqExitLogin() {
        token = AppPreferences.getInstance().getToken(XltbgApplication.getContext());
        appid = UserService.pendingRealname;
    }

    /**
     * Sets token_old from storage and token_new from the argument, leaving token null.
     */
    public ReqExitLogin(String newtoken) {
        token_old = AppPreferences.getInstance().getToken(XltbgApplication.getContext());
        token_new = newtoken;
        appid = UserService.pendingRealname;
    }

    public String token_old;

    public String token_new;

    public String token,
            appid;
}
