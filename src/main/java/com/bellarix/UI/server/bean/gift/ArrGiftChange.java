package com.bellarix.UI.server.bean.gift;

//可用积分兑换的礼物
public class ArrGiftChange {
	//礼物ID
	public int id;
	//礼物名称
	public String giftname;
	//礼物图片
	public String imgurl;
	//所需积分
	public int jifen;
}
