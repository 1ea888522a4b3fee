/*
 * Request holder with a fixed query string plus an id and a status, both set by the constructor.
 */
package com.dalberia.parent.server.bean.attention;

public class AttentionMyBabySendPackage
{
	public static final String URL = "mod=bbq&ac=attention_status&cmdcode=119";

	public AttentionMyBabySendPackage(int id, int status)
	{
		this.id = id;
		this.status = status;
	}

	public int id;
	public int status;

}
