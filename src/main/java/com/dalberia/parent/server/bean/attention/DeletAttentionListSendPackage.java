/*
 * Request holder with a fixed query string and the long baobaouid given to its constructor.
 */
package com.dalberia.parent.server.bean.attention;

public class DeletAttentionListSendPackage
{
	public static final String URL = "mod=member&ac=cancelbaobao&cmdcode=81";

	public DeletAttentionListSendPackage(long baobaouid)
	{
		this.baobaouid = baobaouid;
	}

	public long baobaouid;

}
