/*
 * One element of RspPhotoRemind.arr; every flag and count is an int, while uid and dateline are
 * longs.
 */
package com.bellarix.UI.server.bean.mine;

public class PhotoRemindData {
	
	public long uid;
	
	public String baobaoname;
	
	public String avatar;
	
	public int mark;
	
	public int qzkbz;
	
	public int finished;
	
	public int flag;
	
	public int iprogressbar;
	
	public int pic_num1;
	public int pic_num2;
	public int pic_num3;
	
	public long dateline;
}
