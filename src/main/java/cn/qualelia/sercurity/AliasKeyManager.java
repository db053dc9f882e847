/*
 * Wraps another X509KeyManager so that the client-certificate alias used in a TLS handshake can be
 * chosen in one of three ways: by a callback, by an alias fixed in advance, or by the wrapped
 * manager. All other key-manager calls pass straight through to the delegate. When a selector is
 * set, chooseClientAlias first builds a map from each key-entry alias in the given KeyStore to its
 * certificate, then hands that map to the selector. The chosen alias must name a key that the
 * delegate holds, because the delegate answers getPrivateKey and getCertificateChain.
 */
package cn.qualelia.sercurity;

import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.X509KeyManager;

/**
 * 证书别名管理类
 */
public final class AliasKeyManager implements X509KeyManager {
    private final X509KeyManager mDelegate;
    private final String mAlias;

    /**
     * Optional; when non-null it takes precedence over both mAlias and the delegate in
     * chooseClientAlias.
     */
    private SelectAliasForSSLClient aliasSelector = null;
    private KeyStore keyStore = null;

    public AliasKeyManager(
            X509KeyManager delegate,
            SelectAliasForSSLClient aliasSelector,
            String alias, KeyStore keyStore) {
        mDelegate = delegate;
        mAlias = alias;
        this.aliasSelector = aliasSelector;
        this.keyStore = keyStore;
    }

    /**
     * Returns an empty map when the KeyStore is null or empty. If reading throws KeyStoreException
     * partway, entries added before the failure stay in the map. Only key entries are included, so
     * trusted-certificate entries are skipped, and each value is cast to X509Certificate.
     */
    private Map buildCertificateMap() {
        Map certMap = new HashMap();
        KeyStore clientAuthKeyStore = keyStore;
        try {
            if (clientAuthKeyStore != null && keyStore.size() > 0) {
                Enumeration aliases = clientAuthKeyStore.aliases();
                String storedAlias = null;
                while (aliases.hasMoreElements()) {
                    storedAlias = (String) aliases.nextElement();
                    if (clientAuthKeyStore
                            .isKeyEntry(storedAlias)) {
                        X509Certificate cert = (X509Certificate) clientAuthKeyStore
                                .getCertificate(storedAlias);
                        certMap.put(storedAlias, cert);
                    }
                }
            }
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return certMap;
    }

    /**
     * 选择客户端别名<br>
     * 有选择器时按证书表选择，否则使用指定别名或交给默认实现
     */
    @Override
    public String chooseClientAlias(String[] keyTypes, Principal[] issuers,
            Socket socket) {
        // Precedence is selector, then a non-empty fixed alias, then the delegate, so an
        // empty-string mAlias counts as unset. The selector's answer, even null, is returned as
        // is, with no fallback.
        String alias = null;
        if (aliasSelector != null) {
            Map certMap = buildCertificateMap();
            alias = aliasSelector.getSelectAliasForSSLClient(certMap);
        } else if (mAlias != null && mAlias.length() > 0) {
            alias = mAlias;
        } else {
            alias = mDelegate.chooseClientAlias(keyTypes, issuers, socket);
        }
        return alias;
    }

    /**
     * Server-side alias selection is not customised and goes to the delegate unchanged.
     */
    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers,
            Socket socket) {
        return mDelegate.chooseServerAlias(keyType, issuers, socket);
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        return mDelegate.getCertificateChain(alias);
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return mDelegate.getClientAliases(keyType, issuers);
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        return mDelegate.getPrivateKey(alias);
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return mDelegate.getServerAliases(keyType, issuers);
    }
}
