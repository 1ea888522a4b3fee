/*
 * Holds only the URL query string; the class declares no body fields.
 */
package com.bellarix.UI.server.bean.mine;

public class ReqDailyReportSelect {
    public static final String URL = "mod=bbq&ac=dayreporttip&cmdcode=66";
}
