/*
 * One class carries URL, URL_DELETE and URL_MODIFY; its three constructors fill growing subsets of
 * the fields.
 */
package com.bellarix.UI.server.bean.mine;

public class ReqFriendsList {
	public static final String URL = "mod=qyt&ac=qytlist&cmdcode=29";
	
	public static final String URL_DELETE = "mod=qyt&ac=deleteqyt&cmdcode=30";
	
	public static final String URL_MODIFY = "mod=qyt&ac=editqyt&cmdcode=31";
	
	public long baobaouid;
	
	public long uid;
	
	public int gxid;
	
	public String gxname;
	
	public String nickname;
	
	public int qx;
	
	/**
	 * Unset fields keep Java defaults: 0 for uid, gxid and qx, and null for gxname and nickname.
	 */
	public ReqFriendsList(long baobaouid) {
		this.baobaouid = baobaouid;
	}
	
	public ReqFriendsList(long baobaouid, long uid) {
		this.baobaouid = baobaouid;
		this.uid = uid;
	}
	
	/**
	 * Sets every field; gxid and qx are ints here, while FriendsData stores them as strings.
	 */
	public ReqFriendsList(long baobaouid, long uid, int gxid, String gxname, String nickname, int qx) {
	    this.baobaouid = baobaouid;
	    this.uid = uid;
	    this.gxid = gxid;
	    this.gxname = gxname;
	    this.nickname = nickname;
	    this.qx = qx;
    }
	
}
