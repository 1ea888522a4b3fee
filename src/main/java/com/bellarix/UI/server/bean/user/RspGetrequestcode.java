/*
 * Invitation code reply holding a result code, a message and the code itself as a string.
 */
package com.bellarix.UI.server.bean.user;

/**
 * 获取申请码
 * 
 *
 */
public class RspGetrequestcode
{
	public int res;
    public String msg;
    public String requestcode;
}
