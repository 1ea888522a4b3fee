/*
 * Carries one classid for URL, set by the constructor; URL_MSG_NUMBER is a second query string
 * kept alongside it.
 */
package com.bellarix.UI.server.bean.mine;

public class ReqDailyReportMessage {
    public static final String URL = "mod=bbq&ac=dayreport&cmdcode=55";

    public static final String URL_MSG_NUMBER = "mod=member&ac=jiaoshi_dailyreport&cmdcode=61";

    public long classid;

    public ReqDailyReportMessage(long classid) {
        this.classid = classid;
    }
}
