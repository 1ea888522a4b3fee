/*
 * Response pairing the number num with a list of received-gift entries.
 */
package com.bellarix.UI.server.bean.gift;

import java.util.ArrayList;

public class RspListGiftReceiveCount {
    public int num;
    public ArrayList<GiftRecvInfo> arr;
}
