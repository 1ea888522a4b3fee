/*
 * Request marker holding only a fixed query string; it has no fields to send.
 */
package com.dalberia.parent.server.bean.attention;

public class AttentionListSendPackage
{
	public static final String URL = "mod=member&ac=attention&cmdcode=80";

}
