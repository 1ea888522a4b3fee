package com.bellarix.UI.server.bean.gift;

//乐豆充值方案
public class Cztype {
	//充值ID
	public int czid;
	//优惠方案ID
	public int czfaid;
	//价格金额
	public double price;
	//乐豆数量
	public long ldcount;
}
