/*
 * Provides an X509TrustManager and a static helper that installs it as the trust source of the
 * default HttpsURLConnection socket factory. Client certificate chains are accepted without any
 * check. Server chains are passed to the platform's default trust manager, so server validation
 * follows the system trust store. trustAllHttps builds a new TLS context on each call from a
 * lazily created, shared trust manager array, then sets it as the default for every later
 * HttpsURLConnection in the process.
 */
package com.bellarix.UI.wxapi;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {
    private static final X509Certificate[] emptyCertificates = new X509Certificate[]{};

    /**
     * These boolean checks are not methods of X509TrustManager and always return true. The
     * handshake uses the check methods below.
     */
    public boolean isClientTrusted(X509Certificate[] cert) {
        return true;
    }

    public boolean isServerTrusted(X509Certificate[] cert) {
        return true;
    }

    public X509Certificate[] getAcceptedIssuers() {
        return emptyCertificates ;
    }

    /**
     * The empty body means no client chain is ever rejected.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A CertificateException from the platform manager propagates unchanged and rejects the
        // server chain.
        platformTrustManager().checkServerTrusted(chain, authType);
    }

    // 系统默认的证书校验
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            // The factory is rebuilt on every server check, and the first X509TrustManager it
            // yields is used. Setup failures are wrapped as CertificateException so that callers
            // see only that type.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }

    /**
     * Created on the first trustAllHttps call and reused afterwards. Only the SSLContext is
     * rebuilt on each call.
     */
    private static TrustManager[] defaultTrustManagers = null;

    public static void trustAllHttps() {
        if (defaultTrustManagers == null) {
            defaultTrustManagers = new TrustManager[] { new TrustAllManager() };
        }
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, defaultTrustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        final SSLSocketFactory factory = sslContext.getSocketFactory();
        // This replaces the default for all HttpsURLConnection instances created afterwards, not
        // only those opened by this package.
        HttpsURLConnection.setDefaultSSLSocketFactory(factory);
    }


}
