package com.bellarix.UI.server.bean.gift;

//一条乐豆明细
public class LedouHistory {
	//说明
	public String desc;
	//时间 单位：秒
	public long dateline;
}
