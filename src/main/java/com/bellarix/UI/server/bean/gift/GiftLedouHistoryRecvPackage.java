/*
 * Reply bean pairing a count, num, with a list of LedouHistory entries.
 */
package com.bellarix.UI.server.bean.gift;

import java.util.ArrayList;

//乐豆明细
public class GiftLedouHistoryRecvPackage {
	public int num;
	public ArrayList<LedouHistory> arr;
}
