package com.bellarix.UI.server.bean.gift;

//虚拟币充值列表
public class PriceData {
    //充值ID
    public int priceid;
    //虚拟币数量
    public int photonum;
    //优惠方案ID
    public int qzkid;
    //价格金额
    public double price;
    //优惠方案提示说明
    public String photodesc;
}
