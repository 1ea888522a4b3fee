/*
 * Profile-style response in which every field is a string except uid (long) and groupkey (int).
 * This includes counts such as bbq_fdt_num, so a caller must parse them to get numbers.
 */
package com.bellarix.UI.server.bean.mine;

public class RspOtherPersonal {
	
	public long uid;
	
	public String username;
	
	public String nickname;
	
	public String realname;
	
	public String email;
	
	public String gender;
	
	public String address;
	
	public String telephone;
	
	public String mobile;
	
	public String schoolname;
	
	public String classname;
	
	public String level;
	
	public String bbq_fdt_num;
	
	public String bbq_pic_num;
	
	public String bbq_ld_num;
	
	public String fbztx;
	
	public String isqzk;
	
	public String gxid;
	
	public String gxname;
	
	public int groupkey;
	
	public String bbq_jifen_num;
}
