package com.bellarix.UI.wxapi;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;

/**
 * https 连接：用 TrustAllManager 设置的默认 SSL 上下文，不校验主机名
 */
public class HttpsSocketFactory implements LayeredSocketFactory {
	public static SocketFactory getSocketFactory() {
		return new HttpsSocketFactory();
	}

	@Override
	public Socket createSocket() throws IOException {
		return HttpsURLConnection.getDefaultSSLSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		Socket socket = sock != null ? sock : createSocket();
		if (localAddress != null || localPort > 0) {
			socket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
		}
		socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		return socket;
	}

	@Override
	public boolean isSecure(Socket sock) {
		return true;
	}
}
