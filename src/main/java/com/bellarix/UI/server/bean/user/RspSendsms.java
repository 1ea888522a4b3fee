/*
 * Message send reply holding only a result code and a message.
 */
package com.bellarix.UI.server.bean.user;

/**
 * 发送短信
 * 
 *
 */
public class RspSendsms
{
    public int res;
    public String msg;
}
