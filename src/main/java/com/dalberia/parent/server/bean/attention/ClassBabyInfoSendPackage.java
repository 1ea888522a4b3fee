/*
 * Request holder with a fixed query string and the class id passed to its constructor.
 */
package com.dalberia.parent.server.bean.attention;

public class ClassBabyInfoSendPackage
{
	public static final String URL = "mod=bbq&ac=classbaobao&cmdcode=111";

	public ClassBabyInfoSendPackage(int classid)
	{
		this.classid = classid;
	}
	public int classid;

}
