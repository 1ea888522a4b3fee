/*
 * Registration reply holding a result code, a message and a command code string.
 */
package com.bellarix.UI.server.bean.user;

/**
 * 注册
 * 
 *
 */
public class RspRegist
{
    public int res;
    public String msg;
    public String cmdcode;
}
