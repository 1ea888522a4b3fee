package com.bellarix.UI.server.bean.user;

public class SchoolData
{
	/**
	 * 用户名
	 */
	public String username;
	/**
	 * 真实姓名
	 */
	public String realname;
	/**
	 * 昵称
	 */
	public String nickname;
	/**
	 * 音频文件
	 */
	public String audiofile;
	/**
	 * 用户UID
	 */
	public int uid;
	/**
	 * 用户身份
	 */
	public int groupid;
	/**
	 * 学校类型
	 */
	public int school_type;
}
