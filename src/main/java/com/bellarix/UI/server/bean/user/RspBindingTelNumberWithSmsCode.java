/*
 * Bind reply holding a result code, a message and a command code string.
 */
package com.bellarix.UI.server.bean.user;

/**
 * 验证码登陆与注册
 * 
 *
 */
public class RspBindingTelNumberWithSmsCode
{
    public int res;
    public String msg;
    public String cmdcode;
}
