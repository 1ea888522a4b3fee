/*
 * Code request reply holding a result code, a message and a command code string.
 */
package com.bellarix.UI.server.bean.user;

/**
 * 获取验证码
 * 
 *
 */
public class RspGetSmscode
{
    public int res;
    public String msg;
    public String cmdcode;
}
