/*
 * Request holder pairing a fixed query string with the parentID passed to its constructor.
 */
package com.dalberia.parent.server.bean.attention;

public class AllEreaListSendPackage
{
	public static final String URL = "mod=district&ac=data&cmdcode=83";
	
	public int parentID;
	
	public AllEreaListSendPackage(int parentID)
	{
		this.parentID = parentID;
	}
}
