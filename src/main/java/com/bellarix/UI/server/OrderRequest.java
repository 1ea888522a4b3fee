/*
 * Two entry points for reporting an order's payment status. Both post the Gson-serialized
 * OrderSendPackage to OrderSendPackage.URL and relay data and error to the listener unchanged.
 */
package com.bellarix.UI.server;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.ServerCallbacks;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.XltError;
import com.bellarix.UI.server.bean.gift.GiftCommonRecvData;
import com.bellarix.UI.server.bean.gift.OrderSendPackage;

/**
 * 上报订单的支付结果（1成功 4失败 5取消）
 */
public class OrderRequest {

	/**
	 * 更新乐豆订单状态
	 */
	public static void updateOrderStatus(OrderSendPackage sendPack, final ResponseListener<GiftCommonRecvData> listener) {
		VolleyRequests.postRequest(1, OrderSendPackage.URL, GiftCommonRecvData.class,
				new ServerCallbacks.Callback<GiftCommonRecvData>() {

					@Override
					public void onResult(GiftCommonRecvData data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(sendPack));
	}

	/**
	 * 更新成长书、亲子卡订单状态
	 */
	public static void sendOrder(OrderSendPackage sendPack, final ResponseListener<GiftCommonRecvData> listener) {
		// Delegates directly, so growth-book and family-card orders use the same endpoint and body
		// as ledou orders.
		updateOrderStatus(sendPack, listener);
	}
}
