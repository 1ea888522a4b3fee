/*
 * One expand item in a future reply, holding an image URL, an id and memo text.
 */
package com.bellarix.UI.server.bean.operation;

public class FutureData
{
	public String imgurl;
	public int  id;
	public String memo;
	
}
