package com.bellarix.UI.server.bean.user;

public class BrowserData
{
	public long uid;       //[0].uid
	public String avatar;  //[0].avatar
	public String nickname;//[0].nickname
	public long dateline;//[0].dateline
	public int view;//[0].view
}
