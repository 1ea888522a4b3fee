/*
 * Request body for a paid order, holding the buyer, recharge and plan IDs, the coin amount, the
 * recipient UIDs and the pay type.
 */
package com.bellarix.UI.server.bean.gift;

import java.util.ArrayList;

public class LedouPaySendPackage {

    /**
     * Fixed query string giving the module, action and command code for this request.
     */
    public static final String URL = "mod=ld&ac=order&cmdcode=26";

    //购买人宝宝ID
    public long baobaouid;
    //充值ID
    public long czid;
    //优惠方案ID
    public long czfaid;
    //赠送虚拟币数量
    public long revnum;
    //接收宝宝UID数据
    public ArrayList<String> revuiddata;
    //支付类型
    public int paytype;

    /**
     * Stores each argument as given, and the recipient list is kept by reference.
     */
    public LedouPaySendPackage(long baobaouid, long czid, long czfaid, long revnum, ArrayList<String> revuiddata, int paytype){
        this.baobaouid=baobaouid;
        this.czid=czid;
        this.czfaid=czfaid;
        this.revnum=revnum;
        this.revuiddata=revuiddata;
        this.paytype=paytype;
    }

}
