/*
 * Plain baby record shaped like AttBaby, plus a list of ClassData for its classes.
 */
package com.dalberia.parent.server.bean.attention;

import java.util.ArrayList;

public class CreBaby
{
	public int uid;
	public String showname;
	public String avartar;
	public String birthday;
	public ArrayList<ClassData> classdata;
}
