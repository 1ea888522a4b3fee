package com.bellarix.UI.server.bean.gift;

//请求积分明细（无参数）
public class GiftJifenHistorySendPackage {
}
