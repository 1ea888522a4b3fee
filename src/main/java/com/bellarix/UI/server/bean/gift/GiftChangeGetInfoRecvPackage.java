package com.bellarix.UI.server.bean.gift;

import java.util.ArrayList;

//积分兑换的礼物列表
public class GiftChangeGetInfoRecvPackage {
	//可兑换的礼物
	public ArrayList<ArrGiftChange> arr;
	//我的积分
	public int jifen;
}
