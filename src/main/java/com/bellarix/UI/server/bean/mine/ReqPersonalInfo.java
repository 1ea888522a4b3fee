/*
 * Personal-info request for URL and URL_PERSONAL; its constructors fill different subsets of the
 * fields.
 */
package com.bellarix.UI.server.bean.mine;

public class ReqPersonalInfo {
	public static final String URL = "mod=member&ac=modinfo&cmdcode=7";

	public static final String URL_PERSONAL = "mod=member&ac=personal_info&cmdcode=40";
	
	public ReqPersonalInfo() {
    }
	
    /**
     * Stores the argument in realname; nickname and every other field keep their defaults.
     */
    public ReqPersonalInfo(String nickname) {
        this.realname = nickname;
    }

    /**
     * Sets every field except uid, which stays 0.
     */
    public ReqPersonalInfo(String nickname, String birthday, String gender, long baobaouid, int gx, String gxname, String realname) {
        this.nickname = nickname;
        this.birthday = birthday;
        this.gender = gender;
        this.baobaouid = baobaouid;
        this.gx = gx;
        this.gxname = gxname;
        this.realname = realname;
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
