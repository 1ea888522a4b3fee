/*
 * Request for the swipe counts of the school with the given int schoolid.
 */
package com.bellarix.UI.server.bean.user;

/**
 * 刷卡次数
 * 
 *
 */
public class ReqSknum
{
    public static final String URL = "mod=member&ac=dayshuaka&cmdcode=60";

    public int schoolid;
    
    public ReqSknum(int schoolid){
    	this.schoolid=schoolid;
    }
}
