/*
 * Event object carrying one GiftRecvDetail in the public field gift.
 */
package com.bellarix.UI.event;

import com.bellarix.UI.server.bean.gift.GiftRecvDetail;

public class GiftRecvEvent {
	public GiftRecvEvent(GiftRecvDetail giftRecvDetail) {
		this.gift = giftRecvDetail;

	}

	public GiftRecvDetail gift;

}
