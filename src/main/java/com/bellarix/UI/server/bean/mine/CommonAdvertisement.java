package com.bellarix.UI.server.bean.mine;

public class CommonAdvertisement {
    /**
     * id : 1
     * advPic :
     * advUrl :
     * showTime : 3
     * advPosition :
     * advOrder :
     * oMode :
     * closeImageUrl :
     */
    public int id;
    public String advPic;
    public String advUrl;
    public int showTime;
    public int advPosition;
    public int advOrder;
    public int oMode;
    public String closeImageUrl;
}
