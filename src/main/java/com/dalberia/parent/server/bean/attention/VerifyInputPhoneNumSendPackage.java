/*
 * Request holder with a fixed query string and the phonenum string given to its constructor.
 */
package com.dalberia.parent.server.bean.attention;

public class VerifyInputPhoneNumSendPackage
{
	public static final String URL = "mod=bbq&ac=baobaolistbynum&cmdcode=112";

	public VerifyInputPhoneNumSendPackage(String phonenum)
	{
		this.phonenum = phonenum;
	}

	public String phonenum;
}
