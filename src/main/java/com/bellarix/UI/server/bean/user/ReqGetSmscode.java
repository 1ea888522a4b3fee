/*
 * Request body asking URL for a code for the given mobile number.
 */
package com.bellarix.UI.server.bean.user;

/**
 * 获取有效验证码
 * 
 *
 */
public class ReqGetSmscode
{
    public static final String URL = "mod=member&ac=yzxsmsyzcode&cmdcode=39";

    public String mobile;
    
    public ReqGetSmscode(String mobile){
    	this.mobile=mobile;
    }
}
