/*
 * Plain class-and-school record; unlike classid, schoolid here is a String.
 */
package com.dalberia.parent.server.bean.attention;

public class ClassData
{
	public int classid;
	public String classname;
	public String schoolid;
	public String schoolname;
	public String avartar;
}
