/*
 * One element of RspGoodsReceive.arr: an address record with id, uid, rceive_name, phone, yzbm,
 * area and address.
 */
package com.bellarix.UI.server.bean.mine;

public class GoodsReceiveData {
	
	public long id;
	public String username;
	
	public String nickname;
	
	public long uid;
	
	public String realname;
	
	public String rceive_name;
	
	public String phone;
	
	public String yzbm;
	
	public String area;
	
	public String address;
	
	
	
	
}
