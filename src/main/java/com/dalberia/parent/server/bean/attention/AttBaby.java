/*
 * Plain baby record: an int uid plus showname, avartar and birthday strings.
 */
package com.dalberia.parent.server.bean.attention;

public class AttBaby
{
	public int uid;
	public String showname;
	public String avartar;
	public String birthday;
}
