/*
 * Fixed Chinese display labels for the office sections, such as school announcements, homework and
 * attendance; they are plain strings with no ids attached.
 */
package com.bellarix.UI.server.bean.office;

public class Constant
{
    public static final String LABLE_XXGG = "校园公告";
    public static final String LABLE_YJZX = "意见征询";
    public static final String LABLE_PAJS = "宝宝考勤";
    public static final String LABLE_BJGG = "班级公告";
    public static final String LABLE_XNGG = "教职工公告";
    public static final String LABLE_BZZY = "作业";
    public static final String LABLE_JYGT = "家园沟通";
}
