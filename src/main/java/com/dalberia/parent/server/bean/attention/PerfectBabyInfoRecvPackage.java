/*
 * Reply holder wrapping one BaobaoData object, null until assigned.
 */
package com.dalberia.parent.server.bean.attention;

import com.seldevan.base.server.bean.user.BaobaoData;

public class PerfectBabyInfoRecvPackage
{
	public BaobaoData baobaodata;
	
}
