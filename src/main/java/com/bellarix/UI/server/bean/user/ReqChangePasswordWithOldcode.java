/*
 * Request body for changing the password at URL, sending the old and new passwords as given, with
 * no checks made here.
 */
package com.bellarix.UI.server.bean.user;

/**
 * 修改密码
 * 
 *
 */
public class ReqChangePasswordWithOldcode
{
    public static final String URL = "mod=member&ac=changepass&cmdcode=6";

    public String oldpassword;
    
    public String newpassword;
    
    public ReqChangePasswordWithOldcode(String oldpassword,String newpassword){
    	this.oldpassword=oldpassword;
    	this.newpassword=newpassword;
    }
}
