package com.dalberia.parent.server.bean.attention;

public class SchoolClassData
{
	public int schoolid;
	public String schoolname;
	public int classid;
	public String classname;

}
