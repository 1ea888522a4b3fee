/*
 * Plain holder of five string fields describing a menu entry, with no behavior.
 */
package com.bellarix.UI.server.bean.user;

public class MenuInfo {
	
	public String type;
	public String title;
	public String action;
	public String para;
	public String self;

}
