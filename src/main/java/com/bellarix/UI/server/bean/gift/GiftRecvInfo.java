package com.bellarix.UI.server.bean.gift;

//收到礼物的汇总
public class GiftRecvInfo {
	//礼物图片
	public String imgurl;
	//礼物名称
	public String giftname;
	//收到的数量
	public int giftcount;
}
