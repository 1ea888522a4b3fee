/*
 * Address request with URL_SEARCH, URL_ADD and URL_UPDATE; its constructors differ only in whether
 * id is set.
 */
package com.bellarix.UI.server.bean.mine;

public class ReqGoodsReceive {
	
	public static final String URL_SEARCH = "mod=member&ac=address&cmdcode=50";
	
	public static final String URL_ADD = "mod=member&ac=add_address&cmdcode=51";
	
	public static final String URL_UPDATE = "mod=member&ac=update_address&cmdcode=52";
	
	public long id;
	
	public String rceive_name;
	
	public String phone;
	
	public String yzbm;
	
	public String area;
	
	public String address;
	
	/**
	 * Leaves every field at its default, with null strings and id 0.
	 */
	public ReqGoodsReceive(){
	}
	
	/**
	 * Sets the five address fields and leaves id at 0.
	 */
	public ReqGoodsReceive(String rceive_name, String phone, String yzbm,
			String area, String address) {
		super();
		this.rceive_name = rceive_name;
		this.phone = phone;
		this.yzbm = yzbm;
		this.area = area;
		this.address = address;
	}
	
	/**
	 * Same as the five-argument form, plus id, so an existing record can be named.
	 */
	public ReqGoodsReceive(String rceive_name, String phone, String yzbm,
			String area, String address, long id) {
		super();
		this.rceive_name = rceive_name;
		this.phone = phone;
		this.yzbm = yzbm;
		this.area = area;
		this.address = address;
		this.id = id;
	}
	
}
