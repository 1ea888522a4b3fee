/*
 * Request that reports an order's payment outcome to the server.
 */
package com.bellarix.UI.server.bean.gift;

//请求更新订单状态
public class OrderSendPackage {
    public static final String URL = "mod=gift&ac=updateorder&cmdcode=28";

    //订单ID
    public String orderid;
    //支付结果原因
    public String reason;
    //支付结果 1成功其它失败
    public int result;

    /**
     * The arguments come in the order orderid, result, reason, which differs from the field order.
     */
    public OrderSendPackage(String orderid, int result, String reason){
        this.orderid=orderid;
        this.reason=reason;
        this.result=result;
    }
}
