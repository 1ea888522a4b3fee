/*
 * Plain record of one district entry, with int id, upid, level, displayorder and usetype fields.
 */
package com.dalberia.parent.server.bean.attention;

public class District
{
	public int id;
	public int upid;
	public String name;
	public int level;
	public int displayorder;
	public int usetype;
	
}
