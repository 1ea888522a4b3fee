/*
 * One daily report entry with its name, position, checked flag, baby UID, visibility and icon URL.
 */
package com.bellarix.UI.server.bean.mine;

public class DailyReportContent {

    public String item;//日常作业项目名称
    public String name;
    public int index;
    public boolean isCheck;
    public long baobaouid;
    public int visibility;//状态
    public String url;//图标URL
}
