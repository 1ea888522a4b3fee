/*
 * Fields sent with URL_COLLECT: the source post's guid and the ids and names of the group, school,
 * class and child it goes to.
 */
package com.bellarix.UI.server.bean.feeds;

/**
 *	相册/图片 添加到动态接口
 */
public class ReqFeedsCollect {
    
    public final static String URL_COLLECT = "mod=zf&ac=adddynamic&cmdcode=" + 0x4c; //76
    public String guid;  //原动态guid
    public int gxid;
    public String gxname;
    public int groupkey;
    public long schoolid;
    public String schoolname; 
    public long classuid;
    public String classname;
    public long baobaouid;
    public String baobaoname;  

}
