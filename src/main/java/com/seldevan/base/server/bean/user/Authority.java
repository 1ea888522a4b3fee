/*
 * Holds login credentials either as username and password (authtype 0) or as a third-party
 * identity. The first constructor keeps the password alongside a Base64 copy in passwordEn.
 * setPlaint rebuilds password from passwordEn, for use after only the encoded copy was kept.
 * isLegal checks the fields each authtype needs.
 */
package com.seldevan.base.server.bean.user;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 登录凭据：手机号密码（authtype 0）或第三方账号（1 微信，2 QQ）。
 * 保存时只留编码后的 passwordEn，读出后 setPlaint 还原明文
 */
public class Authority {
	/**
	 * The empty username and passwordEn make EMPTY fail isLegal.
	 */
	public static final Authority EMPTY = new Authority("", "");

	public int authtype;
	public String username;
	public String password;
	public String passwordEn;
	public String mobile;
	public String yzcode;
	public String openid;
	public String nickname;
	public String avartarurl;
	public String access_token;

	public Authority(String user, String pwd) {
		this.username = user;
		this.password = pwd;
		this.passwordEn = encode(pwd);
	}

	public Authority(int authtype, String openid, String nickname, String avartarurl, String token) {
		this.authtype = authtype;
		this.openid = openid;
		this.nickname = nickname;
		this.avartarurl = avartarurl;
		this.access_token = token;
		this.username = "";
		this.password = "";
		this.passwordEn = "";
	}

	private static String encode(String pwd) {
		// NO_WRAP keeps the result on one line; for example, "abc" encodes to "YWJj". A null or
		// empty password gives "".
		return TextUtils.isEmpty(pwd) ? "" : Base64.encodeToString(pwd.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}

	/**
	 * 凭据是否可用于登录
	 */
	public boolean isLegal() {
		// Type 0 checks passwordEn, not password, so credentials holding only the encoded copy
		// still count.
		if (authtype == 0) {
			return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(passwordEn);
		}
		// Every non-zero authtype needs only an openid.
		return !TextUtils.isEmpty(openid);
	}

	public void setPlaint() {
		// Base64.decode throws IllegalArgumentException if passwordEn is not valid Base64.
		password = TextUtils.isEmpty(passwordEn) ? ""
				: new String(Base64.decode(passwordEn, Base64.NO_WRAP), Charset.forName("UTF-8"));
	}

	public String getUsername() {
		// Getters return "" instead of null.
		return username == null ? "" : username;
	}

	public String getPassword() {
		return password == null ? "" : password;
	}
}
