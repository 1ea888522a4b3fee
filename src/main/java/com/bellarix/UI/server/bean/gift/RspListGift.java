/*
 * Gift list response with the user's ledou balance and the gifts.
 */
package com.bellarix.UI.server.bean.gift;

import java.util.ArrayList;

public class RspListGift {
	public int myledou;
	public ArrayList<GiftInfo> giftdata;
}
