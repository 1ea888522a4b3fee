/*
 * Value holder for one gift line, with name, id and count all set in the constructor.
 */
package com.bellarix.UI.server.bean.gift;

//赠送的礼物明细
public class GiftSendDetail {
	//礼物名称
	public String giftname;
	//礼物ID
	public int giftid;
	//赠送数量
	public int num;

	public GiftSendDetail(String giftname, int giftid, int num) {
		this.giftname = giftname;
		this.giftid = giftid;
		this.num = num;
	}
}
