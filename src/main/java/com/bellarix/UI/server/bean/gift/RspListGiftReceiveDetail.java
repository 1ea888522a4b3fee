/*
 * Response pairing the number num with a list of received-gift details.
 */
package com.bellarix.UI.server.bean.gift;

import java.util.ArrayList;

public class RspListGiftReceiveDetail {
    public int num;
    public ArrayList<GiftRecvDetail> arr;
}
