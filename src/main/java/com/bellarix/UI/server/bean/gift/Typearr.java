package com.bellarix.UI.server.bean.gift;

public class Typearr {
        //类型  1：宝宝  2：班级
    public String type;
    public Arrdata[] arrdata;
}
