package com.bellarix.UI.server.bean.gift;

//一条积分明细
public class JifenHistory {
	//说明
	public String desc;
	//时间 单位：秒
	public long dateline;
}
