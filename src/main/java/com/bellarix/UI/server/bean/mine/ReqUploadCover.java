/*
 * Request fields for URL: baobaouid, an int here, and coverurl.
 */
package com.bellarix.UI.server.bean.mine;

public class ReqUploadCover {

	public static final String URL = "mod=member&ac=baobaocover&cmdcode=98";
	
	public int baobaouid;
	
	public String coverurl;
}
