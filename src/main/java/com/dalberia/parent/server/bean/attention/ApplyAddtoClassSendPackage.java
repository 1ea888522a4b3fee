/*
 * Request holder with a fixed query string, plus a long baby uid and an invitation code set by the
 * constructor.
 */
package com.dalberia.parent.server.bean.attention;

public class ApplyAddtoClassSendPackage
{
	public static final String URL = "mod=invite&ac=parent&cmdcode=93";

	public long baobaouid;
	public String invitationcode;
	public int classuid;  // not set by the constructor, stays 0

	public ApplyAddtoClassSendPackage(long baobaouid, String invitationcode)
	{
		this.baobaouid = baobaouid;
		this.invitationcode = invitationcode;
	}
	
}
