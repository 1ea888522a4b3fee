package com.bellarix.UI.server.bean.gift;

//乐豆充值方案与我的乐豆
public class LedouAddRecvPackage {
	//充值说明
	public String memo;
	//折扣（如 8 表示 8 折）
	public int discut;
	//是否开通成长书
	public int qzk_flag;
	//我的乐豆
	public int myledou;
	//充值方案
	public Cztype[] cztype;
}
