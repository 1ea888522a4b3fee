/*
 * Request body sent to URL that sets the relation fields gx and gxname and a nickname for the
 * child identified by baobaouid, which is an int here.
 */
package com.bellarix.UI.server.bean.user;

/**
 * 填写关系
 * 
 *
 */
public class ReqFillrelation
{
    public static final String URL = "mod=member&ac=modgx&cmdcode=3";

    public int gx;
    
    public String gxname;

    public String nickname;

    public int baobaouid;
    
    public ReqFillrelation(int gx,String gxname,String nickname,int baobaouid){
    	this.gx=gx;
    	this.gxname=gxname;
    	this.nickname=nickname;
    	this.baobaouid=baobaouid;
    }
}
