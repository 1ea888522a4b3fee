/*
 * Password change reply holding a result code, a message and a command code string.
 */
package com.bellarix.UI.server.bean.user;

/**
 * 修改密码
 * 
 *
 */
public class RspChangePasswordWithOldcode
{
    public int res;
    public String msg;
    public String cmdcode;
}
