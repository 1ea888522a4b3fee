package com.bellarix.UI.server.bean.mine;

public class ReqPersonalInfo {
	public static final String URL = "mod=member&ac=modinfo&cmdcode=7";

	public static final String URL_PERSONAL = "mod=member&ac=personal_info&cmdcode=40";
	
	public ReqPersonalInfo() {
    }
	
    public ReqPersonalInfo(String nickname) {
        this.realname = nickname;
    }

	public String nickname;
	
	public String realname;
	public String gender;
	
	public String birthday;
	
	public String gxname;
	
	public int gx;
	
	
	public long uid;
	
	public long baobaouid;

}
