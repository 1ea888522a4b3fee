package com.bellarix.UI.server.bean.gift;

//通用回复：res 为 1 表示成功，否则 msg 为原因
public class GiftCommonRecvData {
	public int res;
	public String msg;
}
