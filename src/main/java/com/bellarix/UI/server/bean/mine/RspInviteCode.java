/*
 * Response fields nickname, realname, sex and birthday as strings, plus uid as a long.
 */
package com.bellarix.UI.server.bean.mine;

public class RspInviteCode {
	public String nickname;
	
	public String realname;
	
	public String sex;
	
	public String birthday;
	
	public long uid;
	
};
