/*
 * Request holder with a fixed query string; its single constructor fills all eight fields, so
 * every value is needed up front.
 */
package com.dalberia.parent.server.bean.attention;

public class CreateBabyInfoSendPackage
{
	public static final String URL = "mod=member&ac=createbaobao&cmdcode=85";

	/**
	 * Argument order differs from field order, so callers must follow this signature, not the
	 * declarations below.
	 */
	public CreateBabyInfoSendPackage(String realname, String birthdayt, int gender, int gxid, String gxname,
			String areajson, int schoolid, int classuid)
	{
		this.realname = realname;
		this.birthdayt = birthdayt;
		this.gender = gender;
		this.gxid = gxid;
		this.gxname = gxname;
		this.areajson = areajson;
		this.schoolid = schoolid;
		this.classuid = classuid;
	}

	public int schoolid;
	public int classuid;
	public String realname;
	public int gender;
	public String birthdayt;
	public String areajson;
	public String gxname;
	public int gxid;
}
