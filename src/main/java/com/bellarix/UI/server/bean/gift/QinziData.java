package com.bellarix.UI.server.bean.gift;

//虚拟币充值与亲子卡套餐列表
public class QinziData {
    //亲子卡ID
    public int qzkid;
    //是否可以为多个宝宝赠送
    public int flag;
    //亲子卡显示名称
    public String qzkname;
    //虚拟币数量
    public int photonum;
    //有效期开始时间
    public int startime;
    //有效期结束时间
    public int endtime;
    //套餐说明文字数据列表类型
    public Qzktxt[] qzktxt;
    //套餐说明
    public String qzkdesc;
    //对应的充值套餐
    public TcData[] tcdata;
    //财富值包含日常作业数量
    public int include_czs;
}
