/*
 * Reply holder with an int status, a msg string and one BaobaoData object.
 */
package com.dalberia.parent.server.bean.attention;

import com.seldevan.base.server.bean.user.BaobaoData;

public class CreateBabyInfoRecvPackage
{
	public int status;
	public String msg;
	public BaobaoData baobaoData;

}
