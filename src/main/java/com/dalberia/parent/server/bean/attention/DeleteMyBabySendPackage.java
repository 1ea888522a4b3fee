/*
 * Request holder with a fixed query string and the long baobaouid given to its constructor.
 */
package com.dalberia.parent.server.bean.attention;

public class DeleteMyBabySendPackage
{
	public static final String URL = "mod=member&ac=deletebaobao&cmdcode=121";
	public long baobaouid;

	public DeleteMyBabySendPackage(long baobaouid)
	{
		this.baobaouid = baobaouid;
	}
}
