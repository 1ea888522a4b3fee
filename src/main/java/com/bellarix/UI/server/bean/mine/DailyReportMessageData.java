/*
 * Plain data holder for one daily report message, with public mutable fields.
 */
package com.bellarix.UI.server.bean.mine;

public class DailyReportMessageData {

	/**1:反馈；2:班级公告*/
	public int flag;
	/**项目名称*/
	public String itemname;	
	/**班级/宝宝头像*/
	public int avatar;	
	/**班级/宝宝名称*/
	public String name;
}
