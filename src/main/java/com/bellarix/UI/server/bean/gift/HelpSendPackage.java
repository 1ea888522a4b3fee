package com.bellarix.UI.server.bean.gift;

//请求帮助中心内容（无参数）
public class HelpSendPackage {
}
