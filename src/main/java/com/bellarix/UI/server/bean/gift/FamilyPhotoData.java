/*
 * Serializable recharge entry with a fixed serialVersionUID of 1. The price is held as a double,
 * while the ids and counts are ints.
 */
package com.bellarix.UI.server.bean.gift;

import java.io.Serializable;

//虚拟币充值列表
public class FamilyPhotoData implements Serializable {
    private static final long serialVersionUID = 1L;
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
