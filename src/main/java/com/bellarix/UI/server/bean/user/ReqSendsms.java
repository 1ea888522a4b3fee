/*
 * Request body sending message content to a mobile number through URL; both strings are stored as
 * given.
 */
package com.bellarix.UI.server.bean.user;

/**
 * 发送短信
 * 
 *
 */
public class ReqSendsms
{
    public static final String URL = "mod=member&ac=yzxsendcontent&cmdcode=38";

    public String mobile;
    
    public String content;
    
    
    public ReqSendsms(String mobile,String content){
    	this.mobile=mobile;
    	this.content=content;
    }
}
