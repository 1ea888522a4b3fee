/*
 * Menu entry for a child's feed, holding the child, class and school ids it applies to.
 */
package com.seldevan.base.server.bean.user;

import com.seldevan.base.server.UserService;

public class FeedsMenu{
	/**
	 * Indexed by menu type; the constructor never reads index 0 (MENU_FEEDS).
	 */
	public static final String[] LABELS = new String[]{"","成长书","亲友团","成长报告","家园"};
	
	public static final int MENU_FEEDS=0;
	public static final int MENU_BOOK=MENU_FEEDS+1;
	public static final int MENU_FAMILY=MENU_BOOK+1;
	public static final int MENU_REPORT=MENU_FAMILY+1;
	public static final int MENU_OFFICE=MENU_REPORT+1;
	public long bbid;
	public int classid;
	public int dtype;
	public String label;
	public String title;
	public int schoolid;
	public int menuType;
	public FeedsMenu(long bbid,int classid,int schoolid,int dtype, int type){
		this.bbid=bbid;
		this.classid=classid;
		this.schoolid = schoolid;
		this.dtype=dtype;
		// Only types MENU_BOOK to MENU_OFFICE (1 to 4) get a label and a title, the title being
		// the active child's realname; any other type leaves both null.
		if(type<=MENU_OFFICE && type >= MENU_BOOK){
			label=LABELS[type];
			title = UserService.getActiveBaobao().realname;
		}
		menuType=type;
	}
}
