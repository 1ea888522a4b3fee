/*
 * Request body carrying only the baby uid passed to the constructor.
 */
package com.bellarix.UI.server.bean.gift;

//请求乐豆充值方案
public class LedouAddSendPackage {
	//宝宝ID，老师与园长为 0
	public long baobaouid;

	public LedouAddSendPackage(long baobaouid) {
		this.baobaouid = baobaouid;
	}
}
