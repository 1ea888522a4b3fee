/*
 * Plain record of one class: its uid, its name and an int isattention field.
 */
package com.dalberia.parent.server.bean.attention;

public class AttentionTeacherHaveClass
{
	public int classuid;
	public String classname;
	public int isattention;
}
