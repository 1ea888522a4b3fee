/*
 * Response holding num, a list of DailyReportData and an int array arr.
 */
package com.bellarix.UI.server.bean.mine;

import java.util.List;

public class RspDailyReport {


    public int num;


    public List<DailyReportData> arrdata;


    public int[] arr;
}
