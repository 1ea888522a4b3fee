/*
 * Response bean whose arr field holds DailyReportRecord entries in list order.
 */
package com.bellarix.UI.server.bean.mine;

import java.util.LinkedList;

public class RspDailyReportContent {


    public LinkedList<DailyReportRecord> arr;
}
