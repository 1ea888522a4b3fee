/*
 * Response with a single HomeAdvertisement in the field named List and a CommonAdvertisement list
 * in adarr.
 */
package com.bellarix.UI.server.bean.mine;

import java.util.LinkedList;

public class RspHomeAdvertisement {

    public HomeAdvertisement List;

    public LinkedList<CommonAdvertisement> adarr;
}
