/*
 * Record held in RspHomeAdvertisement.List: picture and page URLs, id, appType, int display
 * settings and a boolean isClick.
 */
package com.bellarix.UI.server.bean.mine;

public class HomeAdvertisement {
    public int id;
    public String  pagePic ;
    public String pageUrl ;
    public int  appType ;
    public int isShowCountdown ;
    public int showTime ;
    public int isAutoRedirect ;
    public int isDefault;
    public boolean isClick;
}
