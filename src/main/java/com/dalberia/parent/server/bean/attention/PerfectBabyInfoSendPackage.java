/*
 * Request holder with a fixed query string; the constructor sets seven of its eight instance
 * fields.
 */
package com.dalberia.parent.server.bean.attention;

public class PerfectBabyInfoSendPackage
{
	public static final String URL = "mod=member&ac=mod_userinfo&cmdcode=36";
	public long baobaouid;
	public String realname;
	public String birthday;
	public int gender;
	public int classuid;
	public int gxid;
	public String gxname;
	/**
	 * Not set by the constructor, so it stays null unless assigned directly.
	 */
	public String nickname;

	public PerfectBabyInfoSendPackage(long baobaouid, String realname, String birthday, int gender, int classuid, int gxid,
			String gxname)
	{
		this.baobaouid = baobaouid;
		this.realname = realname;
		this.birthday = birthday;
		this.gender = gender;
		this.classuid = classuid;
		this.gxid = gxid;
		this.gxname = gxname;
	}
}
