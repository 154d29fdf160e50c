/*
 * Builds and caches the TLS contexts and java.net.http clients that the rest of the program uses
 * for HTTP calls. Each public getter creates its object on first use, stores it in a static field
 * and then returns that same instance. Client-certificate support works through one shared PKCS12
 * key store: addClientCert adds a key under a host alias and clears the cached client-cert context
 * and clients, so the next getter rebuilds them around HostSelectingKeyManager. The default and
 * client-cert contexts trust the JDK cacerts plus any .crt files under ./cert/trust, and the
 * trust-all context accepts any chain.
 */
package ru.seltevo.bgbilling.kernel.network.http;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.http.HttpClient;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509ExtendedTrustManager;

import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.common.Utils;
import ru.seltevo.common.security.PEMCertificate;

/**
 * Helper class for http requests.
 */
public class BGHttpClient {
    /**
     * SSLContext with default trusted certificates.
     */
    private static SSLContext defaultSslContext = null;
    /**
     * SSLContext which trust to all certificates.
     */
    private static SSLContext trustAllSslContext = null;
    /**
     * Created by the first addClientCert call and holding one key entry per host alias; until then
     * it is null, and a key manager built over null never offers a certificate.
     */
    private static KeyStore clientKeyStore = null;
    /**
     * Built lazily over clientKeyStore and the merged trust managers; addClientCert sets it back
     * to null so the next getter rebuilds it.
     */
    private static SSLContext clientCertSslContext = null;
    /**
     * HttpClient with default trusted certificates.
     */
    private static HttpClient defaultHttpClient = null;
    /**
     * HttpClient with default trusted certificates and 3 sec timeout for connection.
     */
    private static HttpClient defaultHttpClientCT3 = null;
    /**
     * HttpClient with default trusted certificates and 5 sec timeout for connection.
     */
    private static HttpClient defaultHttpClientCT5 = null;
    /**
     * HttpClient with default trusted certificates and 10 sec timeout for connection.
     */
    private static HttpClient defaultHttpClientCT10 = null;
    /**
     * HttpClient with default trusted certificates and 30 sec timeout for connection.
     */
    private static HttpClient defaultHttpClientCT30 = null;
    /**
     * Cached client-cert clients with no timeout, a 3 s and a 5 s connect timeout, cleared
     * together with clientCertSslContext in addClientCert.
     */
    private static HttpClient clientCertHttpClient = null;
    private static HttpClient clientCertHttpClientCT3 = null;
    private static HttpClient clientCertHttpClientCT5 = null;

    /**
     * HttpClient which trust to all certificates and 3 sec timeout for connection.
     */
    private static HttpClient trustAllHttpClientCT3 = null;

    /**
     * The same constant is used to store keys in addClientCert and to read them in the key
     * manager, so both sides must keep using it.
     */
    private static final char[] CLIENT_CERT_PASSWORD = new char[0];

    /**
     * orElseGet runs only while the field is null and assigns the new client inside the lambda, so
     * later calls return the cached instance; NORMAL follows redirects except from HTTPS to HTTP.
     */
    public static HttpClient getDefault() {
        return Optional.ofNullable(defaultHttpClient)
            .orElseGet( () -> defaultHttpClient = HttpClient.newBuilder().sslContext( BGHttpClient.getDefaultSslContext() )
            .followRedirects( HttpClient.Redirect.NORMAL )
            .build() );
    }

    /**
     * Same lazy caching as getDefault. Each timeout variant has its own field but shares the one
     * default SSL context.
     */
    public static HttpClient getDefaultWithConnectTimeout3() {
        return Optional.ofNullable(defaultHttpClientCT3)
            .orElseGet( () -> defaultHttpClientCT3 = HttpClient.newBuilder().sslContext( BGHttpClient.getDefaultSslContext() )
            .connectTimeout( Duration.ofSeconds( 3 ) )
            .followRedirects( HttpClient.Redirect.NORMAL )
            .build() );
    }

    public static HttpClient getDefaultWithConnectTimeout5() {
        return Optional.ofNullable(defaultHttpClientCT5)
            .orElseGet( () -> defaultHttpClientCT5 = HttpClient.newBuilder().sslContext( BGHttpClient.getDefaultSslContext() )
            .connectTimeout( Duration.ofSeconds( 5 ) )
            .followRedirects( HttpClient.Redirect.NORMAL )
            .build() );
    }

    public static HttpClient getDefaultWithConnectTimeout10() {
        return Optional.ofNullable(defaultHttpClientCT10)
            .orElseGet( () -> defaultHttpClientCT10 = HttpClient.newBuilder().sslContext( BGHttpClient.getDefaultSslContext() )
            .connectTimeout( Duration.ofSeconds( 10 ) )
            .followRedirects( HttpClient.Redirect.NORMAL )
            .build() );
    }

    public static HttpClient getDefaultWithConnectTimeout30() {
        return Optional.ofNullable(defaultHttpClientCT30)
            .orElseGet( () -> defaultHttpClientCT30 = HttpClient.newBuilder().sslContext( BGHttpClient.getDefaultSslContext() )
            .connectTimeout( Duration.ofSeconds( 30 ) )
            .followRedirects( HttpClient.Redirect.NORMAL )
            .build() );
    }

    /**
     * Combines a 3 s connect timeout with the context from getTrustAllSslContext, so server
     * certificates are not checked for requests sent through it.
     */
    public static HttpClient getTrustAllWithConnectTimeout3() {
        return Optional.ofNullable(trustAllHttpClientCT3)
            .orElseGet( () -> trustAllHttpClientCT3 = HttpClient.newBuilder().connectTimeout( Duration.ofSeconds( 3 ) )
            .sslContext( BGHttpClient.getTrustAllSslContext() )
            .followRedirects( HttpClient.Redirect.NORMAL )
            .build() );
    }

    /**
     * Creates the TLS context once, with no key managers and with the merged trust managers. A
     * failure is only logged, and the method then returns whatever the field holds, which may be
     * null.
     */
    public static SSLContext getDefaultSslContext() {
        if( defaultSslContext == null ) {
            try {
                defaultSslContext = SSLContext.getInstance( "TLS" );
                defaultSslContext.init( null, BGHttpClient.getDefaultTrustManagers(), null );
            } catch( Exception ex ) {
                BGLogger.error( ex );
            }
        }
        return defaultSslContext;
    }

    /**
     * Merges the JDK cacerts store with the .crt files found under ./cert/trust into one trust
     * store. Any exception is logged and null is returned instead of trust managers.
     */
    private static TrustManager[] getDefaultTrustManagers() {
        try {
            final KeyStore keyStore = KeyStore.getInstance( KeyStore.getDefaultType() );
            // Reads the fixed cacerts file under java.home, so this trust store does not follow
            // the javax.net.ssl.trustStore system property.
            try( InputStream in = Files.newInputStream( Path.of( System.getProperty( "java.home" ), "lib/security/cacerts" ) ) ) {
                keyStore.load( in, "changeit".toCharArray() );
            }

            // The relative path is resolved against the process working directory. When the
            // directory is absent, only cacerts is trusted.
            Path trustDir = Path.of( "./cert/trust" );
            if( Files.isDirectory( trustDir ) ) {
                List<Path> pemFiles;
                // Files.walk also descends into subdirectories. Only regular files whose names end
                // in ".crt", case-sensitively, are kept.
                try( Stream<Path> stream = Files.walk( trustDir ) ) {
                    pemFiles = stream.filter( file -> Files.isRegularFile( file ) )
                        .filter( path -> path.toString().endsWith( ".crt" ) ).toList();
                }
                if( Utils.notEmptyCollection( pemFiles ) ) {
                    CertificateFactory certificateFactory = CertificateFactory.getInstance( "X.509" );
                    for( Path pem : pemFiles ) {
                        try( InputStream in = Files.newInputStream( pem ) ) {
                            int idx = 1;
                            // One file may hold several certificates, and generateCertificates
                            // returns all of them in file order.
                            for( Certificate cert : certificateFactory.generateCertificates( in ) ) {
                                String name = pem.getFileName().toString();
                                int dot = name.lastIndexOf( '.' );
                                // "ca.crt" gives the base "ca". A name with no dot, or whose only
                                // dot is the first character such as ".crt", keeps the whole name.
                                String base = dot > 0 ? name.substring( 0, dot ) : name;
                                // every further certificate of the same file gets a numbered alias
                                keyStore.setCertificateEntry( base + (idx > 1 ? "-" + idx : ""), (X509Certificate)cert );
                                idx++;
                            }
                        }
                    }
                }
            }

            // Server chains are accepted only if they lead to a JDK root or to a certificate
            // loaded from the trust directory.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
            trustManagerFactory.init( keyStore );
            return trustManagerFactory.getTrustManagers();
        } catch( Exception ex ) {
            BGLogger.error( ex );
        }
        return null;
    }

    /**
     * Stores the PEM certificate and private key under the alias host. HostSelectingKeyManager
     * compares that alias with the peer host string, so it must match exactly. A second call for
     * the same host replaces its entry, and errors are logged, not thrown.
     */
    public static void addClientCert( String host, Path certFile, Path keyFile, String keyPassword ) {
        try {
            if( clientKeyStore == null ) {
                clientKeyStore = KeyStore.getInstance( "PKCS12" );
                clientKeyStore.load( null, null );
            }
            X509Certificate certificate = PEMCertificate.getPemCertificate( certFile.toFile() );
            PrivateKey privateKey = PEMCertificate.getPemPrivateKey( keyFile.toFile(), keyPassword );
            clientKeyStore.setKeyEntry( host, privateKey, CLIENT_CERT_PASSWORD, new X509Certificate[] {certificate} );
            // The cached objects must be dropped because a context built before the first add
            // holds a null key store and would never choose an alias. HttpClient instances already
            // handed out keep their old context.
            clientCertSslContext = null;
            clientCertHttpClient = null;
            clientCertHttpClientCT3 = null;
            clientCertHttpClientCT5 = null;
        } catch( Exception ex ) {
            BGLogger.error( ex );
        }
    }

    /**
     * Uses the same merged trust managers as the default context, plus a key manager over the
     * current clientKeyStore reference.
     */
    public static SSLContext getClientCertSslContext() {
        if( clientCertSslContext == null ) {
            try {
                clientCertSslContext = SSLContext.getInstance( "TLS" );
                clientCertSslContext.init( new KeyManager[] {new HostSelectingKeyManager( clientKeyStore )}, BGHttpClient.getDefaultTrustManagers(), null );
            } catch( Exception ex ) {
                BGLogger.error( ex );
            }
        }
        return clientCertSslContext;
    }

    public static HttpClient getClientCert() {
        return Optional.ofNullable(clientCertHttpClient)
            .orElseGet( () -> clientCertHttpClient = HttpClient.newBuilder().sslContext( BGHttpClient.getClientCertSslContext() )
            .followRedirects( HttpClient.Redirect.NORMAL )
            .build() );
    }

    public static HttpClient getClientCertWithConnectTimeout3() {
        return Optional.ofNullable(clientCertHttpClientCT3)
            .orElseGet( () -> clientCertHttpClientCT3 = HttpClient.newBuilder().sslContext( BGHttpClient.getClientCertSslContext() )
            .connectTimeout( Duration.ofSeconds( 3 ) )
            .followRedirects( HttpClient.Redirect.NORMAL )
            .build() );
    }

    public static HttpClient getClientCertWithConnectTimeout5() {
        return Optional.ofNullable(clientCertHttpClientCT5)
            .orElseGet( () -> clientCertHttpClientCT5 = HttpClient.newBuilder().sslContext( BGHttpClient.getClientCertSslContext() )
            .connectTimeout( Duration.ofSeconds( 5 ) )
            .followRedirects( HttpClient.Redirect.NORMAL )
            .build() );
    }

    /**
     * Selects the client key whose alias equals the server host. It offers nothing for the server
     * side and lists no aliases.
     */
    private static class HostSelectingKeyManager extends X509ExtendedKeyManager {
        private final KeyStore keyStore;

        private HostSelectingKeyManager( KeyStore keyStore ) {
            this.keyStore = keyStore;
        }

        @Override
        public String chooseEngineClientAlias( String[] keyType, Principal[] issuers, SSLEngine engine ) {
            // The engine's peer host can be null when the engine was created without one, and then
            // no certificate is chosen.
            return chooseClientAlias( keyType, issuers, engine.getPeerHost() );
        }

        @Override
        public String chooseClientAlias( String[] keyType, Principal[] issuers, Socket socket ) {
            String host = null;
            // getHostString returns the host name the address was created with, or the literal IP,
            // without a reverse lookup. An unconnected or non-inet socket leaves host null.
            if( socket != null && socket.getRemoteSocketAddress() instanceof InetSocketAddress inetSocketAddress ) {
                host = inetSocketAddress.getHostString();
            }
            return chooseClientAlias( keyType, issuers, host );
        }

        /**
         * Returns the host as the alias only when a key entry exists and its algorithm fits a
         * requested type. Returning null makes the handshake go on without a client certificate.
         */
        private String chooseClientAlias( String[] keyType, Principal[] issuers, String host ) {
            if( host == null || keyStore == null ) {
                return null;
            }

            try {
                if( !keyStore.isKeyEntry( host ) ) {
                    return null;
                }

                PrivateKey privateKey = (PrivateKey)keyStore.getKey( host, CLIENT_CERT_PASSWORD );
                if( privateKey == null || !isKeyTypeAccepted( keyType, privateKey.getAlgorithm() ) ) {
                    return null;
                }

                return host;
            } catch( Exception ex ) {
                BGLogger.error( ex );
                return null;
            }
        }

        /**
         * A null or empty type list accepts any key. Types ["ECDSA"] with algorithm "EC" match
         * through the second clause, ["ec"] with "EC" match ignoring case, and ["RSA"] with "EC"
         * returns false.
         */
        private static boolean isKeyTypeAccepted( String[] keyType, String algorithm ) {
            if( keyType == null || keyType.length == 0 ) {
                return true;
            }

            for( String type : keyType ) {
                if( type.equalsIgnoreCase( algorithm ) ||
                    "EC".equalsIgnoreCase( algorithm ) && "ECDSA".equalsIgnoreCase( type ) ) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String chooseEngineServerAlias( String keyType, Principal[] issuers, SSLEngine engine ) {
            return null;
        }

        @Override
        public String chooseServerAlias( String keyType, Principal[] issuers, Socket socket ) {
            return null;
        }

        @Override
        public String[] getClientAliases( String keyType, Principal[] issuers ) {
            // Aliases are never enumerated; selection goes only through chooseClientAlias.
            return null;
        }

        @Override
        public String[] getServerAliases( String keyType, Principal[] issuers ) {
            return null;
        }

        @Override
        public X509Certificate[] getCertificateChain( String alias ) {
            try {
                // addClientCert stores a one-element chain, so a host alias yields exactly one
                // certificate here.
                return keyStore != null ? (X509Certificate[])keyStore.getCertificateChain( alias ) : null;
            } catch( KeyStoreException ex ) {
                BGLogger.error( ex );
                return null;
            }
        }

        @Override
        public PrivateKey getPrivateKey( String alias ) {
            try {
                // Reads with the same password constant used when the key was stored.
                return keyStore != null ? (PrivateKey)keyStore.getKey( alias, CLIENT_CERT_PASSWORD ) : null;
            } catch( Exception ex ) {
                BGLogger.error( ex );
                return null;
            }
        }
    }

    /**
     * Get {@link SSLContext} which trust to all certificates.
     *
     * @return the {@link SSLContext} which trust to all certificates.
     */
    public static SSLContext getTrustAllSslContext() {
        // Built once and cached like the other contexts; it is shared by every trust-all client.
        if( trustAllSslContext == null ) {
            // Every check method returns without throwing, so any certificate chain from either
            // peer is accepted.
            final TrustManager[] trustAllCerts = new TrustManager[] {
                new X509ExtendedTrustManager() {

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        // Supplies no list of accepted issuers.
                        return null;
                    }

                    @Override
                    public void checkServerTrusted( X509Certificate[] chain, String authType ) throws
                        CertificateException {
                    }


                    @Override
                    public void checkClientTrusted( X509Certificate[] chain, String authType ) throws CertificateException {
                    }

                    @Override
                    public void checkServerTrusted( X509Certificate[] chain, String authType, SSLEngine engine ) throws
                        CertificateException {
                    }

                    @Override
                    public void checkServerTrusted( X509Certificate[] chain, String authType, Socket socket ) throws
                        CertificateException {
                    }

                    @Override
                    public void checkClientTrusted( X509Certificate[] chain, String authType, SSLEngine engine ) throws
                        CertificateException {
                    }

                    @Override
                    public void checkClientTrusted( X509Certificate[] chain, String authType, Socket socket ) throws
                        CertificateException {
                    }
                }
            };

            try {
                trustAllSslContext = SSLContext.getDefault();
                trustAllSslContext = SSLContext.getInstance( "SSL" );
                // Initialised with no key managers, so this context never presents a client
                // certificate, and with a new SecureRandom.
                trustAllSslContext.init( null, trustAllCerts, new SecureRandom() );
            } catch( Exception ex ) {
                BGLogger.error( ex );
            }
        }
        return trustAllSslContext;
    }
}
