/*
 * Request body for changing a baby's member info, with the server route in URL. The constructor
 * sets only id, birthday and gender, leaving realname and nickname null until the caller fills
 * them.
 */
package com.bellarix.UI.server.bean.mine;

public class ReqBabyInfo
{
	public static final String URL = "mod=member&ac=mod_userinfo&cmdcode=36";
	
	public String realname;
	public String nickname;
	
	public long baobaouid;
	
	public String birthday;
	
	public int gender;
	
	public ReqBabyInfo(long baobaouid, String birthday, int gender)
	{
		this.baobaouid = baobaouid;
		this.birthday = birthday;
		this.gender = gender;
	}

}
