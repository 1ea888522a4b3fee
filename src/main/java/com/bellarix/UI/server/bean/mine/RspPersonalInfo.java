/*
 * Result fields res, msg and cmdcode, plus the URL_PRAISE query string.
 */
package com.bellarix.UI.server.bean.mine;

public class RspPersonalInfo {
	public static final String URL_PRAISE = "mod=bbq&ac=dynamic_praise&cmdcode=123";
	
	public int res;
	public String msg;
	public String cmdcode;
}
