package com.bellarix.UI.wxapi;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;

/**
 * https 连接：用 TrustAllManager 设置的默认 SSL 上下文，并校验主机名
 */
public class HttpsSocketFactory implements LayeredSocketFactory {
	private static final X509HostnameVerifier HOSTNAME_VERIFIER = new BrowserCompatHostnameVerifier();

	/**
	 * Checks the peer certificate's names against host; on a mismatch the socket is closed before
	 * rethrowing, so no open connection is left. The socket must be an SSLSocket.
	 */
	private static void verifyHost(String host, Socket socket) throws IOException {
		try {
			HOSTNAME_VERIFIER.verify(host, (SSLSocket) socket);
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			throw e;
		}
	}

	public static SocketFactory getSocketFactory() {
		return new HttpsSocketFactory();
	}

	@Override
	public Socket createSocket() throws IOException {
		return HttpsURLConnection.getDefaultSSLSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		Socket sslSocket = HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket, host, port, autoClose);
		verifyHost(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		// With no socket given, an unconnected one comes from the default SSL factory.
		Socket socket = sock != null ? sock : createSocket();
		// Bind only when a local address or port was asked for; a negative port becomes 0, meaning
		// any free port.
		if (localAddress != null || localPort > 0) {
			socket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
		}
		socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		// Done after connect, because the host check needs the peer certificate.
		verifyHost(host, socket);
		return socket;
	}

	@Override
	public boolean isSecure(Socket sock) {
		return true;
	}
}
