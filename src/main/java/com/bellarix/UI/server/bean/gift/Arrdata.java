/*
 * Serializable data holder with a fixed serialVersionUID of 1.
 */
package com.bellarix.UI.server.bean.gift;

import java.io.Serializable;

//帮助中心的一个问题
public class Arrdata implements Serializable {
	private static final long serialVersionUID = 1L;

	//标题
	public String title;
	//帮助页面地址（相对站点根）
	public String url;
}
