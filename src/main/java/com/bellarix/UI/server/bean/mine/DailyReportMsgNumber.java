/*
 * Two daily report message counts: one for feedback and one for comments.
 */
package com.bellarix.UI.server.bean.mine;

public class DailyReportMsgNumber {
    //日常作业反馈
    public int baogao_num;
    //日常作业评论
    public int pztx_num;
}
