package com.bellarix.UI.server.bean.gift;

public class Qzktxt {
    //亲子卡ID
    public int qzkid;
    //标题
    public String title;
    //描述
    public String desc;
    //ID
    public int id;
}
