/*
 * Wraps one package-private list of CommonAdvertisement entries.
 */
package com.bellarix.UI.server.bean.mine;

import java.util.LinkedList;

public class RspCommonAdvertisement {
    LinkedList<CommonAdvertisement> list;
}
