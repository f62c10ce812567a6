/*
 * Replaces an HttpsURLConnection with a fresh connection to the same URL. The new connection's TLS
 * socket factory uses one of two trust setups: a single CA certificate read from a local file, or
 * the platform default trust manager wrapped so that every certificate chain it checks is logged.
 * Both paths open the new connection before disconnecting the old one, so callers must switch to
 * the returned instance and configure it again, because anything set on the old object is not
 * copied. Checked setup failures are rethrown unchecked: security and configuration errors as
 * UnsupportedOperationException, I/O errors as IllegalArgumentException.
 */
package com.bravelin.rcsservice.connection.http;

import com.bravelin.rcsservice.log.SLogger;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SecureConnectionUtil {
    private static final String TAG = "[CONN][HTTP]";

    /**
     * Loads one X.509 certificate from a file named cert, resolved against the process working
     * directory, and makes it the only trusted anchor for the new connection.
     */
    public static HttpsURLConnection applyLocalCertificateTrust(
            final HttpsURLConnection connection)
            throws CertificateException, NoSuchAlgorithmException, KeyStoreException,
            KeyManagementException, IOException {
        try {
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");
            final Certificate ca;
            // try-with-resources closes the file stream even when certificate parsing throws.
            try (InputStream caInput = new BufferedInputStream(new FileInputStream("cert"))) {
                ca = cf.generateCertificate(caInput);
            }

            // Create a KeyStore containing our trusted CAs
            final String keyStoreType = KeyStore.getDefaultType();
            final KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream and password creates an empty key store, which must
            // happen before any entry can be set.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            final String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            final SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null random lets the
            // provider choose its default source.
            context.init(null, tmf.getTrustManagers(), null);

            // Tell the URLConnection to use a SocketFactory from our SSLContext

            final HttpsURLConnection newConnection =
                    (HttpsURLConnection) connection.getURL().openConnection();
            // The socket factory is used when the connection connects, which has not yet happened
            // because the connection was just opened.
            newConnection.setSSLSocketFactory(context.getSocketFactory());
            // Disconnect old connection instance
            connection.disconnect();

            return newConnection;
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException
                 | KeyManagementException ie) {
            // A bad certificate or missing algorithm surfaces as UnsupportedOperationException; a
            // missing or unreadable cert file surfaces as IllegalArgumentException below.
            throw new UnsupportedOperationException(ie);
        } catch (IOException ie) {
            throw new IllegalArgumentException(ie);
        }
    }

    /**
     * Wraps the platform default trust manager so that each client and server chain is logged at
     * verbose level for the given slotId before it is checked; a rejected chain throws
     * CertificateException during the handshake, not from this method.
     */
    public static HttpsURLConnection applyAllCertificateTrust(int slotId,
            final HttpsURLConnection connection)
            throws CertificateException, NoSuchAlgorithmException, KeyStoreException,
            KeyManagementException, IOException {
        try {
            final X509TrustManager defaultTrustManager = getDefaultTrustManager();
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return defaultTrustManager.getAcceptedIssuers();
                        }

                        @Override
                        public void checkClientTrusted(X509Certificate[] certs, String authType)
                                throws CertificateException {
                            SLogger.vrb(TAG, slotId,
                                    "Trust checkClientTrusted Certificate List");
                            for (X509Certificate cert : certs) {
                                SLogger.vrb(TAG, slotId, cert.toString());
                            }
                            SLogger.vrb(TAG, slotId,
                                    "Trust checkClientTrusted: " + authType);
                            defaultTrustManager.checkClientTrusted(certs, authType);
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] certs, String authType)
                                throws CertificateException {
                            // Every certificate in the chain is logged in full before the default
                            // manager decides, so chains that are later rejected are logged too.
                            SLogger.vrb(TAG, slotId,
                                    "Trust checkServerTrusted Certificate List");
                            for (X509Certificate cert : certs) {
                                SLogger.vrb(TAG, slotId, cert.toString());
                            }
                            SLogger.vrb(TAG, slotId,
                                    "Trust checkServerTrusted: " + authType);
                            defaultTrustManager.checkServerTrusted(certs, authType);
                        }
                    }
            };

            final SSLContext sc = SSLContext.getInstance("TLS");
            // A fresh SecureRandom is passed here, whereas the local-certificate path leaves the
            // choice of randomness to the provider.
            sc.init(null, trustAllCerts, new SecureRandom());

            // Tell the URLConnection to use a SocketFactory from our SSLContext

            final HttpsURLConnection newConnection =
                    (HttpsURLConnection) connection.getURL().openConnection();
            newConnection.setSSLSocketFactory(sc.getSocketFactory());
            // Disconnect old connection instance
            connection.disconnect();

            return newConnection;
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException ie) {
            // CertificateException is not caught here because chain verification runs only inside
            // the trust manager at handshake time.
            throw new UnsupportedOperationException(ie);
        } catch (IOException ie) {
            throw new IllegalArgumentException(ie);
        }
    }

    /**
     * Initialising with a null KeyStore selects the system default trusted certificates. The first
     * X509TrustManager returned is used, and if none exists the NoSuchAlgorithmException is turned
     * into UnsupportedOperationException by the callers.
     */
    private static X509TrustManager getDefaultTrustManager()
            throws NoSuchAlgorithmException, KeyStoreException {
        final TrustManagerFactory tmf =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new NoSuchAlgorithmException("No X509TrustManager available");
    }
}
