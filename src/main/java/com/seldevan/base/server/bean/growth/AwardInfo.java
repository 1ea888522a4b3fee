/*
 * Serializable award entry holding a goods id, count, type and display name.
 */
package com.seldevan.base.server.bean.growth;

import java.io.Serializable;

public class AwardInfo implements Serializable{
	private static final long serialVersionUID = 8930552571096350813L;
	
	public static final int ID_BEAN = 1;
	public static final int ID_GROWTH = 2;
	public static final int ID_MEDAL_NEWHAND = 10;
	public static final int TYPE_MEDAL = 110;
	
	public int goodsid;
	public int num;
	public int type;
	public String goodsname;
	
	/**
	 * The count goes directly before the name with no space, so num 3 and goodsname "X" give "3X".
	 */
	public String getAward(){
		return String.format("%d%s", num,goodsname);
	}
}
