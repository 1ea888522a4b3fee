/*
 * Reply holder carrying only a cmdcode string, null until a reply fills it.
 */
package com.dalberia.parent.server.bean.attention;

public class CancelAttentionBabyRecvPackage
{
	public String cmdcode;

}
