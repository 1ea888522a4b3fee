/*
 * Request holder with a fixed query string; the three-argument constructor sets the baby, school
 * and class ids.
 */
package com.dalberia.parent.server.bean.attention;

public class AttentionBabySendPackage
{
	public static final String URL = "mod=bbq&ac=attentionbaobao&cmdcode=113";
	public AttentionBabySendPackage(int baobaouid, int schoolid, int classid)
	{
		this.baobaouid = baobaouid;
		this.schoolid = schoolid;
		this.classid = classid;
	}
	/**
	 * Here schoolid and classid keep Java's default of 0.
	 */
	public AttentionBabySendPackage(int baobaouid) {
		this.baobaouid = baobaouid;
	}
	public int baobaouid;
	public int schoolid;
	public int classid;

	

}
