/*
 * Request carrying a single requestcode string for URL.
 */
package com.bellarix.UI.server.bean.mine;

public class ReqInviteCode {
	public static final String URL = "mod=member&ac=requestcode&cmdcode=2";

	public String requestcode;
	
	public ReqInviteCode(String requestcode) {
		super();
		this.requestcode = requestcode;
	}

}
