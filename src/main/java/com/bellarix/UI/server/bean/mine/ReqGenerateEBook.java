/*
 * Request bean carrying dtype and baobaouid, sent with the fixed query string URL.
 */
package com.bellarix.UI.server.bean.mine;

public class ReqGenerateEBook {
	public static final String URL = "mod=book&ac=make&cmdcode=69";

	public int dtype; 
	
	public long baobaouid;
}
