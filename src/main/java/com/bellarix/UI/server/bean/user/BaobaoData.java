/*
 * Serializable record of one baby as returned by the server. It carries class and school ids and
 * names, display and real names, avatar, the combined permission value qx, and birth day, month
 * and year as separate ints.
 */
package com.bellarix.UI.server.bean.user;

import java.io.Serializable;

public class BaobaoData  implements Serializable{

	/**
	 * A fixed serialVersionUID keeps stored serialized instances readable, and changing it makes
	 * them fail to deserialize.
	 */
	private static final long serialVersionUID = 4099969174672912538L;

	public static final int AUTH_MASTER = 1;
	public static final int AUTH_ADMIN = 2;
	public static final int AUTH_MEMBER = 3;

	public static final String KEY_CLASSID = "classid";
	public static final String URL_LIST_IN_CLASS = "mod=bbq&ac=baobaolist&cmdcode=44";

	/** 班级名称 */
	public String classname;

	/** 学校名称 */
	public String schoolname;

	/** 班级id */
	public int classuid;

	/** 学校ID */
	public int schooluid;

	/** 宝宝GUID */
	public int gxid;

	/** 宝宝名称 */
	public String gxname;

	/** 宝宝姓名 */
	public String realname;

	/** 头像 */
	public String avartar;

	/** 综合权限 */
	public int qx;

	/** 最后标签修改时间 */
	public String lastupdate;

	/** 出生日期 */
	public int birthday;

	/** 出生月份 */
	public int birthmonth;

	/** 出生年份 */
	public int birthyear;

	public int uid;
	public int isqzk;

	public int gender;

	public String audiofile;

	public String age;

	public int groupid;
}
