package com.bellarix.UI.server.bean.gift;

//请求积分兑换的礼物列表（无参数）
public class GiftChangeGetInfoSendPackage {
}
