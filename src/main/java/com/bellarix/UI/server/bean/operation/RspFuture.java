/*
 * Reply payload for the future request, keyed by uid and baobaouid, with a preface and an ordered
 * list of expand items.
 */
package com.bellarix.UI.server.bean.operation;

import java.util.LinkedList;

public class RspFuture
{
	public long uid;
	public long baobaouid;
	public long dateline;
	public LinkedList<FutureData> expand;
	public int flag;
	public long id;
	public String preface;
}
