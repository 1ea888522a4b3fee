/*
 * One entry in ReqModifyDailyReport.userData, holding cid, baobaoid, baobaoname, dynamic and cval.
 */
package com.bellarix.UI.server.bean.mine;

public class ModifyDailyReportData {
	
	public int cid;
	
	public long baobaoid;
	
	public String baobaoname;
	
	public String dynamic;
	
	public String cval;
}
