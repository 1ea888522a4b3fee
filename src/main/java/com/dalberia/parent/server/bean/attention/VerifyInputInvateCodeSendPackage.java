/*
 * Request holder with a fixed query string and the yqm string given to its constructor.
 */
package com.dalberia.parent.server.bean.attention;

public class VerifyInputInvateCodeSendPackage
{
	public static final String URL = "mod=member&ac=yqm&cmdcode=88";

	public String yqm;

	public VerifyInputInvateCodeSendPackage(String yqm)
	{
		this.yqm = yqm;
	}

}
