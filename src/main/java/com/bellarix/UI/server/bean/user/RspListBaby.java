/*
 * Response to the baby list request. num is a boxed Integer, so it is null when the server omits
 * it, rather than 0.
 */
package com.bellarix.UI.server.bean.user;

public class RspListBaby
{
	public BaobaoData[] arr;
	public Integer num;
}
