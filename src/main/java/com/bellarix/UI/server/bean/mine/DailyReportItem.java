/*
 * Daily report category with type ID, local icon ID, name and URL.
 */
package com.bellarix.UI.server.bean.mine;

public class DailyReportItem {
	 
	public int typeid;//日常分类ID
	public int iconId;
 
	public String name;//日常作业类型名称
	public String url;
	
	
}
