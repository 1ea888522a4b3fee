package com.bellarix.UI.server.bean.mine;

/**
 * datetime is kept as a raw string, with no parsing or format applied here.
 */
public class DailyReportRecord {
	 
	public  String datetime;//日期
	public long baobaouid;//发布人ID
	public String content;//内容
	public long classuid;//班级ID
	
}
