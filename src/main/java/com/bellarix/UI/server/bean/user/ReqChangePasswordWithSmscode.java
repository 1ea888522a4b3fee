/*
 * Request body for resetting the password with a code sent to mobile; the new password is sent
 * twice as given, and this class does not compare the two copies.
 */
package com.bellarix.UI.server.bean.user;

/**
 * 修改密码
 * 
 *
 */
public class ReqChangePasswordWithSmscode
{
    public static final String URL = "mod=member&ac=changepass_yzcode&cmdcode=9";

    public String mobile;
    
    public String yzcode;

    public String newpassword;

    public String newpassword2;
    
    public ReqChangePasswordWithSmscode(String mobile,String yzcode,String newpassword,String newpassword2){
    	this.mobile=mobile;
    	this.yzcode=yzcode;
    	this.newpassword=newpassword;
    	this.newpassword2=newpassword2;
    }
}
