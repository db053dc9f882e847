/*
 * Checks certificates against a given KeyStore by delegating to the first trust manager from the
 * platform's default TrustManagerFactory. For server chains it first checks the leaf certificate's
 * validity dates.
 */
package cn.qualelia.sercurity;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 自定义证书帮助类
 */
public final class CustomTrustManager implements javax.net.ssl.X509TrustManager {
    private X509TrustManager delegate = null;

    public CustomTrustManager(KeyStore truststore) throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(truststore);
        TrustManager[] managers = factory.getTrustManagers();
        // Fails construction instead of leaving delegate null, because every method dereferences
        // it.
        if (managers.length == 0) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }
        this.delegate = (X509TrustManager) managers[0];
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        this.delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // checkValidity throws a CertificateException subclass when the current time is outside
        // the leaf's validity period, so such chains are rejected before the delegate runs. A null
        // chain goes straight to the delegate.
        if (chain != null) {
            X509Certificate cert = chain[0];
            cert.checkValidity();
        }
        this.delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return this.delegate.getAcceptedIssuers();
    }
}
