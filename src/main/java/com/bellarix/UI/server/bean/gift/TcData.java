package com.bellarix.UI.server.bean.gift;

//虚拟币充值与亲子卡跟充值套餐信息
public class TcData {
    //套餐价格
    public double price;
    //亲子卡ID
    public int qzkid;
    //套餐ID
    public int tcid;
    //套餐名称
    public String tcname;
    //赠送虚拟币数量
    public int ledounum;
}
