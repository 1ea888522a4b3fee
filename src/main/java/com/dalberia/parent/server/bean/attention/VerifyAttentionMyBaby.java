/*
 * Plain record with user, baby, class and school ids, two dateline strings, and agree and flag
 * ints.
 */
package com.dalberia.parent.server.bean.attention;

public class VerifyAttentionMyBaby
{
	public int id;
	public int uid;
	public String nickname;
	public int baobaouid;
	public String baobaoname;
	public int classid;
	public int schoolid;
	public String dateline;
	public int agree;
	public int flag;
	public String dateline_do;
	
}
