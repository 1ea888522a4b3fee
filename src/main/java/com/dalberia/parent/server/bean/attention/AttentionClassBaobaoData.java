/*
 * Plain record of one baby in a class, with an int isattention field.
 */
package com.dalberia.parent.server.bean.attention;

public class AttentionClassBaobaoData
{
	public int baobaouid;
	public String realname;
	public String avartar;
	public int isattention;
}
