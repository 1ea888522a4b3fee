/*
 * Reply bean pairing a count, num, with a list of JifenHistory entries.
 */
package com.bellarix.UI.server.bean.gift;

import java.util.ArrayList;

//积分明细
public class GiftJifenHistoryRecvPackage {
	public int num;
	public ArrayList<JifenHistory> arr;
}
