/*
 * Response holding num, maxnum and the FriendsData entries in qyarr.
 */
package com.bellarix.UI.server.bean.mine;

import java.util.LinkedList;

public class RspFriendsList {
	
	
	public int num;
	
	public int maxnum;
	
	public LinkedList<FriendsData> qyarr;
}
