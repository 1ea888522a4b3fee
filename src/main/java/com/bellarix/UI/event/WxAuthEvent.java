/*
 * Immutable authorization result made of a success flag, an error message, a type code, and the
 * account's open id, access token, nickname and avatar URL, all set once in the constructor.
 */
package com.bellarix.UI.event;

/**
 * 微信授权结果
 */
public class WxAuthEvent {
	public final boolean success;
	public final String errorMsg;
	public final int type;
	public final String openId;
	public final String accessToken;
	public final String nickname;
	public final String avatarUrl;

	public WxAuthEvent(boolean success, String errorMsg, int type, String openId, String accessToken,
			String nickname, String avatarUrl) {
		this.success = success;
		this.errorMsg = errorMsg;
		this.type = type;
		this.openId = openId;
		this.accessToken = accessToken;
		this.nickname = nickname;
		this.avatarUrl = avatarUrl;
	}
}
