/*
 * Replaces the process-wide default SSL socket factory for HttpsURLConnection with one built on a
 * trust manager whose checks accept every certificate chain. HttpsURLConnection instances created
 * after installTrustAllSsl runs use the new factory by default.
 */
package com.ixderex.music.net.security;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SslTrustUtil {
    public static void installTrustAllSsl() throws KeyManagementException, NoSuchAlgorithmException {
        TrustManager[] trustAllCerts = new TrustManager[] {
                new TrustAllManager()
        };
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, trustAllCerts, new SecureRandom());
        // The change is global: every later HttpsURLConnection in the process gets this factory
        // unless it is given another one.
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }
    
    private static class TrustAllManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {}
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {}
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Returns null rather than an empty array.
            return null;
        }
    };
}
