/*
 * Request body for an invitation code. The int constructor sets baobaouid and type, while the long
 * constructor leaves type at 0.
 */
package com.bellarix.UI.server.bean.user;

/**
 * 添加宝宝和添加老师
 * 
 *
 */
public class ReqGetrequestcode
{
    public static final String URL = "mod=member&ac=getinvitationcode&cmdcode=33";

    public long baobaouid;

    public int type;

    public ReqGetrequestcode(int uid,int type){
    	baobaouid=uid;
    	this.type=type;
    }
    
    public ReqGetrequestcode(long baobaouid){
    	this.baobaouid=baobaouid;
    }
}
