/*
 * Serializable holder of three strings, with serialVersionUID fixed at 1.
 */
package com.bellarix.UI.server.bean.gift;

import java.io.Serializable;

//成长书简介
public class BookIntro implements Serializable {
	private static final long serialVersionUID = 1L;

	//图片
	public String url;
	//标题
	public String title;
	//描述
	public String desc;
}
