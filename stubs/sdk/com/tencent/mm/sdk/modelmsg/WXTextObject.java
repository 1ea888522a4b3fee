/*
 * Stand-in for the WeChat open SDK (see modelbase.BaseReq).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
