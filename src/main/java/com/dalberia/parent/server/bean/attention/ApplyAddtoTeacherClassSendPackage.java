/*
 * Request holder with a fixed query string; its constructor takes baobaouid first and classuid
 * second.
 */
package com.dalberia.parent.server.bean.attention;

public class ApplyAddtoTeacherClassSendPackage
{
	public static final String URL = "mod=bbq&ac=babyintoclass&cmdcode=121";
	public int classuid;
	public long baobaouid;
	public ApplyAddtoTeacherClassSendPackage(long baobaouid, int classuid)
	{
		this.baobaouid = baobaouid;
		this.classuid= classuid;
	}
}
