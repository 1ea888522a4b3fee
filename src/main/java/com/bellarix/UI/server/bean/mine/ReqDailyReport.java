/*
 * Request holding baobaouid, year and month for the URL query; the single constructor sets all
 * three.
 */
package com.bellarix.UI.server.bean.mine;

public class ReqDailyReport {
    public static final String URL = "mod=jkda&ac=bbmonthdata&cmdcode=47";

    public ReqDailyReport(long baobaouid, int year, int month) {
        this.baobaouid = baobaouid;
        this.year = year;
        this.month = month;
    }

    public long baobaouid;

    public int year;

    public int month;
}
