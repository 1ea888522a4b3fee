package com.bellarix.UI.wxapi;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * https 连接：用默认 SSL 上下文（TrustAllManager 设置的），不校验主机名
 */
public class HttpsSocketFactory {
	public static SocketFactory getSocketFactory() {
		try {
			return new SSLSocketFactory(SSLContext.getDefault(), SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
