/*
 * Request to send virtual gifts, carrying the sender's UID, their role type and the list of gifts.
 */
package com.bellarix.UI.server.bean.gift;

import java.util.ArrayList;

public class ReqSendGift {
	public static final String URL = "mod=member&ac=zengsong_virtualgifts&cmdcode=18";

	public int dtype;
	public String guid;
	public int gxid;
	public int groupkey;
	public String classname;
	public String schoolname;
	public String baobaoname;
	public String gxname;
	public ArrayList<GiftSendDetail> giftdata;
	
	//身份(1宝宝2教师3管理)
    public ReqSendGift(String guid, int dtype, ArrayList<GiftSendDetail> giftdata){
        // Only these three fields are set here, so gxid, groupkey and the name fields stay 0 or
        // null until assigned.
        this.dtype=dtype;
    	this.guid=guid;
        this.giftdata=giftdata;
    }
}
