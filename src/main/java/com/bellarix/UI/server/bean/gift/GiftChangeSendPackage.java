/*
 * Request bean with eight public fields, all set by one constructor in declaration order. The
 * constructor checks none of the values, and the bean stores nothing else.
 */
package com.bellarix.UI.server.bean.gift;

//积分兑换礼物：礼物与收货地址
public class GiftChangeSendPackage {
	//礼物ID
	public int giftid;
	//礼物名称
	public String giftname;
	//兑换数量
	public int giftnum;
	//收货人
	public String rceive_name;
	//电话
	public String phone;
	//邮政编码
	public String yzbm;
	//所在地区
	public String area;
	//详细地址
	public String address;

	public GiftChangeSendPackage(int giftid, String giftname, int giftnum, String rceive_name,
			String phone, String yzbm, String area, String address) {
		this.giftid = giftid;
		this.giftname = giftname;
		this.giftnum = giftnum;
		this.rceive_name = rceive_name;
		this.phone = phone;
		this.yzbm = yzbm;
		this.area = area;
		this.address = address;
	}
}
