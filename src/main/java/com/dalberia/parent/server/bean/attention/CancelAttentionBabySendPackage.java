/*
 * Request holder with a fixed query string and the int baobaouid given to its constructor.
 */
package com.dalberia.parent.server.bean.attention;

public class CancelAttentionBabySendPackage
{
	public static final String URL = "mod=bbq&ac=cancelattentionbaobao&cmdcode=114";
	public CancelAttentionBabySendPackage(int baobaouid)
	{
		this.baobaouid = baobaouid;
	}
	public int baobaouid;

}
