/*
 * Holds one class entry together with the user's names and identity group; RspLogin.getClassById
 * finds entries by classid.
 */
package com.bellarix.UI.server.bean.user;

public class ClassData
{
	public String username;
	public String realname;
	public String nickname;
	public String audiofile;
	public String classname;
	/** 班级id */
	public int classid;
	/** 学校ID */
	public int schooluid;
	/** 用户身份 */
	public int groupid;
	public int school_type;
}
