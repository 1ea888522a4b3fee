/*
 * Request for URL keyed by classuid and a datetime string; both are set by the single constructor.
 */
package com.bellarix.UI.server.bean.mine;

public class ReqNotSchoolBabyList {
	public static final String URL = "mod=bbq&ac=notatschool&cmdcode=67";

	public long classuid;

	public String datetime;
	
	public ReqNotSchoolBabyList(long classuid,String datetime) {
	    this.classuid = classuid;
	    this.datetime = datetime;
    }
	
}
