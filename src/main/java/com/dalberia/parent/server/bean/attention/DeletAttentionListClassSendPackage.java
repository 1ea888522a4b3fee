/*
 * Request holder with a fixed query string, plus a baby uid and a class uid, both set by the
 * constructor.
 */
package com.dalberia.parent.server.bean.attention;

public class DeletAttentionListClassSendPackage
{
	public static final String URL = "mod=bbq&ac=cancelattentionclass&cmdcode=124";

	public DeletAttentionListClassSendPackage(long baobaouid, int classuid)
	{
		this.baobaouid = baobaouid;
		this.classuid = classuid;
	}

	public long baobaouid;
	public int classuid;

}
