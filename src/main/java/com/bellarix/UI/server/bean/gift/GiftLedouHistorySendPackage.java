package com.bellarix.UI.server.bean.gift;

//请求乐豆明细（无参数）
public class GiftLedouHistorySendPackage {
}
