/*
 * An SSLSocketFactory that forwards each socket-creation and cipher-suite call unchanged to the
 * platform default SSLSocketFactory. The nested CertificateChecker is an X509TrustManager that, on
 * each call, builds a TrustManagerFactory with the default algorithm over the default trust store
 * and delegates to its first X509TrustManager.
 */
package com.ixderia.securechat.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class DelegatingSslSocketFactory extends SSLSocketFactory {

    /**
     * Fetched once when the instance is created; every override below passes its arguments
     * straight to it.
     */
    private SSLSocketFactory delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the existing socket s; with autoClose true, closing the returned socket
        // also closes s.
        return delegate.createSocket(s, host, port, autoClose);
    }

    // Reports the delegate's default suites.
    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }



    public static class CertificateChecker implements X509TrustManager {

        private boolean validating = false;

        public CertificateChecker(boolean validating) {
            this.validating = validating;
        }

        /**
         * A new factory is built per call; init with a null KeyStore uses the platform's default
         * trust store. GeneralSecurityException is wrapped in CertificateException to match the
         * checked exception of the trust methods, and a factory without an X509TrustManager also
         * ends in CertificateException.
         */
        private static X509TrustManager platformTrustManager() throws CertificateException {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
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

        @Override
        public void checkClientTrusted(X509Certificate[] certificate, String arg1) throws CertificateException {
            // Client chains are checked the same way; a rejected chain surfaces as
            // CertificateException.
            platformTrustManager().checkClientTrusted(certificate, arg1);
        }

        // The chain is checked against the platform's default trust store.
        @Override
        public void checkServerTrusted(X509Certificate[] certificate, String arg1) throws CertificateException {
            platformTrustManager().checkServerTrusted(certificate, arg1);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // This interface method cannot throw CertificateException, so a lookup failure yields
            // an empty issuer array instead.
            try {
                return platformTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }

    }
}
