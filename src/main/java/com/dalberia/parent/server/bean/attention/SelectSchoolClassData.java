/*
 * Plain class record: an int classid and a classname string.
 */
package com.dalberia.parent.server.bean.attention;

public class SelectSchoolClassData
{
	public int classid;
	public String classname;
}
