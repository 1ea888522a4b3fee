/*
 * Response holding num and the GoodsReceiveData entries in arr.
 */
package com.bellarix.UI.server.bean.mine;

import java.util.LinkedList;

public class RspGoodsReceive {
	
	public LinkedList<GoodsReceiveData> arr;
	
	public int num;

}
