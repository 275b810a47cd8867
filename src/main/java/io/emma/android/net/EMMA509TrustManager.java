/*
 * Wraps the platform's default X509 trust manager and passes every check to it unchanged, so
 * certificates pass or fail exactly as under the system defaults. The constructor resolves that
 * manager once and throws GeneralSecurityException if it cannot.
 */
package io.emma.android.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * X509 trust manager that checks certificates against the platform's trusted authorities.
 */
public class EMMA509TrustManager implements X509TrustManager {

    private final X509TrustManager defaultTrustManager;

    public EMMA509TrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trusted certificates.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                found = (X509TrustManager) trustManager;
                break;
            }
        }
        // Failing here keeps the delegate from being null, which would break every later check.
        if (found == null) {
            throw new GeneralSecurityException("No X509TrustManager available");
        }
        defaultTrustManager = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A chain that doesn't lead to a trusted authority makes the delegate throw
        // CertificateException, which is not caught here.
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }
}
