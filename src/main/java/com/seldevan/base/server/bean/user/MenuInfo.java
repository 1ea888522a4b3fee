/*
 * Plain holder of five string fields for one menu item.
 */
package com.seldevan.base.server.bean.user;

public class MenuInfo {
	public String type;
	public String title;
	public String self;
	public String action;
	public String para;
}
