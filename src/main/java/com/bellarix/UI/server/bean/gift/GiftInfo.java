/*
 * Serializable gift entry with four public fields and a fixed serialVersionUID of 1.
 */
package com.bellarix.UI.server.bean.gift;

import java.io.Serializable;

//礼品店中的礼物
public class GiftInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	//礼物ID
	public int id;
	//礼物名称
	public String giftname;
	//礼物图片
	public String imgurl;
	//所需乐豆数量，0为免费
	public int ldcount;
}
