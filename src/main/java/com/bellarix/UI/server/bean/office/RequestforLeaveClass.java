/*
 * One leave request entry in a list reply, holding the child, the requester, the time span, the
 * text and status flags, plus r-prefixed fields with their own time, text, type and nickname. The
 * times here are longs, unlike the string times sent on creation.
 */
package com.bellarix.UI.server.bean.office;

public class RequestforLeaveClass
{	

	public long       jid;
	public long       classuid;
	public long       baobaouid;
	public String     baobaoname;
	public long       uid;
	public String     username;
	public String     nickname;
	public long       dateline;
	public long       dotime_e;
	public long 	  dotime_s;
	public String     content;
	public long   	  rdateline;
	public String     rcontent;
	public long       rtype;          
	public long       is_modify;
	public long       type;
	public String     rnickname;      
}
