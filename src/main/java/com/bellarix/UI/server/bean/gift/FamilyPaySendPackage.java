/*
 * Request bean whose four public fields are all set by one constructor, in declaration order.
 */
package com.bellarix.UI.server.bean.gift;

//亲子卡下单
public class FamilyPaySendPackage {
	//宝宝ID
	public long baobaouid;
	//亲子卡ID
	public int qzkid;
	//套餐ID
	public int tcid;
	//支付类型 1支付宝 2微信
	public int paytype;

	public FamilyPaySendPackage(long baobaouid, int qzkid, int tcid, int paytype) {
		this.baobaouid = baobaouid;
		this.qzkid = qzkid;
		this.tcid = tcid;
		this.paytype = paytype;
	}
}
