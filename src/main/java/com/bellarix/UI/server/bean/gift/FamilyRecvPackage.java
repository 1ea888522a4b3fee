package com.bellarix.UI.server.bean.gift;

//亲子卡套餐与宝宝的开通情况
public class FamilyRecvPackage {
	//套餐
	public QinziData qinzidata;
	//是否已开通
	public int opening;
	//开通标志
	public int qzkbz;
	//已开通的亲子卡情况
	public Qzkqk qzkqk;
}
