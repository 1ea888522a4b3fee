/*
 * Request body with a single field, the baby uid, set at construction.
 */
package com.bellarix.UI.server.bean.gift;

//请求宝宝的亲子卡套餐
public class FamilySendPackage {
	//宝宝ID
	public long baobaouid;

	public FamilySendPackage(long baobaouid) {
		this.baobaouid = baobaouid;
	}
}
