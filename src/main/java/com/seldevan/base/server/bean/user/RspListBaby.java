/*
 * Response holding a count and an array of children.
 */
package com.seldevan.base.server.bean.user;

/**
 * 返回数据
 * 
 *
 */
public class RspListBaby {
	
	public Integer num;
	public BaobaoData[] arr;
}
