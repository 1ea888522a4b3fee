/*
 * Plain request bean with seven public fields, all set by its single constructor from parameters
 * given in the same order. The constructor checks none of the values, and the bean stores nothing
 * else.
 */
package com.bellarix.UI.server.bean.gift;

//成长书下单
public class FamilyBuyCzsSendPackage {
	//宝宝ID
	public long baobaouid;
	//成长书编码
	public String bookcode;
	//支付类型 1支付宝 2微信
	public int paytype;
	//动态类型
	public String dynamictype;
	//幼儿园ID
	public int schoolid;
	//班级ID
	public int classid;
	//数量
	public int number;

	public FamilyBuyCzsSendPackage(long baobaouid, String bookcode, int paytype, String dynamictype,
			int schoolid, int classid, int number) {
		this.baobaouid = baobaouid;
		this.bookcode = bookcode;
		this.paytype = paytype;
		this.dynamictype = dynamictype;
		this.schoolid = schoolid;
		this.classid = classid;
		this.number = number;
	}
}
