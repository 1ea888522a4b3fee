/*
 * Holds one friend-list entry as Serializable data. Counts and flags arrive as strings, and
 * getters parse them into numbers. A numeric getter returns a fixed default when its string is
 * null or empty. It throws NumberFormatException when the string is not a plain number.
 */
package com.bellarix.UI.server.bean.mine;

import android.text.TextUtils;

import java.io.Serializable;

public class FriendsData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public long uid;
	
	public String username;
	
	public String avatar;
	
	public String nickname;
	
	public String fbdt_num;
	
	
	public String pic_num;
	
	public String ledou_num;
	
	public String visit_count;
	
	public String visit_dateline;
	
	public String gxid;
	
	public String qx;
	
	public String gxname;
	
	public String ismainjiazhang;

	public String qzb_flag;
	
	public String getPhotoUrl() {
		return avatar;
	}
	
	public int getReleaseDynamicCount() {
		if(!TextUtils.isEmpty(fbdt_num)) {
			return Integer.parseInt(fbdt_num);
		}
		return 0;
	}
	
	public int getUploadPhotoCount() {
		if(!TextUtils.isEmpty(pic_num)) {
			return Integer.parseInt(pic_num);
		}
		return 0;
	}
	
	/**
	 * Parsed as a long rather than an int, so ledou_num may exceed the int range without failing.
	 */
	public long getBeanfunCount() {
		if(!TextUtils.isEmpty(ledou_num)) {
			return Long.parseLong(ledou_num);
		}
		return 0;
	}
	
	public int getVistCount() {
	    if(!TextUtils.isEmpty(visit_count)) {
	        return Integer.parseInt(visit_count);
	    }
	    return 0;
	}
	
	public long getLastVist() {
	    if(!TextUtils.isEmpty(visit_dateline)) {
	        return Long.parseLong(visit_dateline);
	    }
	    return 0;
	}
	
	/**
	 * True only when qzb_flag parses to exactly 1; null or empty gives false, and 2 also gives
	 * false.
	 */
	public boolean getHaveParentChildCard() {
	    boolean rtn = false;
	    if(!TextUtils.isEmpty(qzb_flag)) {
	        rtn = Integer.parseInt(qzb_flag) == 1 ? true : false;
	    }
	    return rtn;
    }
	/**
	 * Null or empty qx defaults to 3, so getAuthorityName then returns the label of case 3 rather
	 * than an empty string.
	 */
	public int getAuthority() {
		if (!TextUtils.isEmpty(qx)) {
			return Integer.parseInt(qx);
		}
		return 3;
	}
	
	/**
	 * Maps getAuthority values 1, 2 and 3 to fixed labels; any other value, such as 0 or 4,
	 * returns the empty string.
	 */
	public String getAuthorityName() {
		String str = "";
		switch (getAuthority()) {
		case 1:
			str = "圈主";
			break;
		case 2:
			str = "管理员";
			break;
		case 3:
			str = "普通亲友";
			break;
		default:
			break;
		}
		return str;
	}
	
	/**
	 * A missing gxid gives -1, which keeps it apart from a gxid that parses to 0.
	 */
	public int getRelationId() {
		if(!TextUtils.isEmpty(gxid)){
			return Integer.parseInt(gxid);
		}
		return -1;
	}
}
