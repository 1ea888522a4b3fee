/*
 * Plain class record with an int id and three name strings.
 */
package com.dalberia.parent.server.bean.attention;

public class InputWordShowClassClass
{
	public int classid;
	public String classnickname;
	public String classusername;
	public String classrealname;

}
