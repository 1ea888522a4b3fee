package com.bellarix.UI.server.bean.gift;

public class Qzkqk {
    //虚拟币数量
    public int ledounum;
    //空间大小数量
    public int storagesize;
    //素材数量
    public int dynanum;
    //图片数量
    public int photonum;
    //亲子卡开始时间 单位：秒
    public int startime;
    //亲子卡结束时间 单位：秒
    public int endtime;
}
