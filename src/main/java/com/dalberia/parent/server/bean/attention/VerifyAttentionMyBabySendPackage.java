/*
 * Request marker holding only a fixed query string, with no fields.
 */
package com.dalberia.parent.server.bean.attention;

public class VerifyAttentionMyBabySendPackage
{
	public static final String URL = "mod=bbq&ac=attentionlist&cmdcode=120";
}
