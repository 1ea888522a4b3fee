/*
 * Plain record tying a school and a class to one baby, with an int ismybaby field.
 */
package com.dalberia.parent.server.bean.attention;

public class AttBabySchool
{
	public int schoolid;
	public String schoolname;
	public int classid;
	public String classname;
	public long babyuid;
	public String showname;
	public String avartar;
	public int ismybaby;
}
