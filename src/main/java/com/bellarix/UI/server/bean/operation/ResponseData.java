/*
 * Outer reply wrapper whose arr field holds a single RspFuture object, not a list.
 */
package com.bellarix.UI.server.bean.operation;

public class ResponseData
{
	public RspFuture arr;
}
