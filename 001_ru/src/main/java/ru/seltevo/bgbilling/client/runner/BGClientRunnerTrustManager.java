/*
 * An X.509 trust manager whose check methods all return without examining the chain. Client and
 * server certificates are therefore accepted in every handshake form: plain, socket-bound and
 * engine-bound. It advertises no accepted issuers.
 */
package ru.seltevo.bgbilling.client.runner;

import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * Принимает любой сертификат: для серверов, у которых в списке задан anySSL.
 */
public class BGClientRunnerTrustManager extends X509ExtendedTrustManager {

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array rather than null, so callers iterating the issuer list get nothing to
        // iterate.
        return new X509Certificate[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    /**
     * A check accepts a chain by returning normally and rejects it only by throwing, so an empty
     * body accepts everything.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
    }
}
