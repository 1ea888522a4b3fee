/*
 * Request fields classuid, datetime and typeid for URL; with no constructor, callers assign them
 * directly.
 */
package com.bellarix.UI.server.bean.mine;

public class ReqDailyReportContent {

    public static final String URL = "mod=bbq&ac=getmrbg&cmdcode=70";

    public long classuid;

    public String datetime;

    public int typeid;
}
