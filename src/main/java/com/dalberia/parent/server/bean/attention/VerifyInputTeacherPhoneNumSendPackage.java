/*
 * Request holder with a fixed query string, a phonenum string and an int baobaouid, both set by
 * the constructor.
 */
package com.dalberia.parent.server.bean.attention;

public class VerifyInputTeacherPhoneNumSendPackage
{
	public static final String URL = "mod=bbq&ac=babyintoclassbyphone&cmdcode=122";

	public VerifyInputTeacherPhoneNumSendPackage(String phonenum,int baobaouid)
	{
		this.phonenum = phonenum;
		this.baobaouid = baobaouid;
	}

	public String phonenum;
	public int baobaouid;
}
