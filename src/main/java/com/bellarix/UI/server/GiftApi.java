package com.bellarix.UI.server;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.ServerCallbacks;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.XltError;
import com.bellarix.UI.server.bean.gift.GiftChangeGetInfoRecvPackage;
import com.bellarix.UI.server.bean.gift.GiftChangeGetInfoSendPackage;
import com.bellarix.UI.server.bean.gift.GiftChangeSendPackage;
import com.bellarix.UI.server.bean.gift.GiftCommonRecvData;
import com.bellarix.UI.server.bean.gift.GiftJifenHistoryRecvPackage;
import com.bellarix.UI.server.bean.gift.GiftJifenHistorySendPackage;
import com.bellarix.UI.server.bean.gift.GiftLedouHistoryRecvPackage;
import com.bellarix.UI.server.bean.gift.GiftLedouHistorySendPackage;

public class GiftApi {
    public static void getGiftChangeInfo(GiftChangeGetInfoSendPackage reqData, final ResponseListener<GiftChangeGetInfoRecvPackage> listener) {
        VolleyRequests.postRequest(1, "mod=member&ac=giftlist&cmdcode=48",
                GiftChangeGetInfoRecvPackage.class,
                new ServerCallbacks.Callback<GiftChangeGetInfoRecvPackage>() {
                    @Override
                    public void onResponse(GiftChangeGetInfoRecvPackage result, XltError error) {
                        listener.onResponse(result, error);
                    }
                }, VolleyRequests.gson.toJson(reqData));
    }

    public static void exchangeGiftRecords(GiftChangeSendPackage reqData, final ResponseListener<GiftCommonRecvData> listener) {
        VolleyRequests.postRequest(1, "mod=member&ac=gift_exchangerecord&cmdcode=49",
                GiftCommonRecvData.class,
                new ServerCallbacks.Callback<GiftCommonRecvData>() {
                    @Override
                    public void onResponse(GiftCommonRecvData result, XltError error) {
                        listener.onResponse(result, error);
                    }
                }, VolleyRequests.gson.toJson(reqData));
    }

    //交易明细
    public static void getJifenHistory(GiftJifenHistorySendPackage reqData, final ResponseListener<GiftJifenHistoryRecvPackage> listener) {
        VolleyRequests.postRequest(1, "mod=member&ac=jifen_history&cmdcode=58",
                GiftJifenHistoryRecvPackage.class,
                new ServerCallbacks.Callback<GiftJifenHistoryRecvPackage>() {
                    @Override
                    public void onResponse(GiftJifenHistoryRecvPackage result, XltError error) {
                        listener.onResponse(result, error);
                    }
                }, VolleyRequests.gson.toJson(reqData));
    }

    public static void getLedouHistory(GiftLedouHistorySendPackage reqData, final ResponseListener<GiftLedouHistoryRecvPackage> listener) {
        VolleyRequests.postRequest(1, "mod=member&ac=ledou_history&cmdcode=59",
                GiftLedouHistoryRecvPackage.class,
                new ServerCallbacks.Callback<GiftLedouHistoryRecvPackage>() {
                    @Override
                    public void onResponse(GiftLedouHistoryRecvPackage result, XltError error) {
                        listener.onResponse(result, error);
                    }
                }, VolleyRequests.gson.toJson(reqData));
    }

}
