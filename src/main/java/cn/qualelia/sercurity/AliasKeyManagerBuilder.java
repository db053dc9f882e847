/*
 * Stores a selector, a fixed alias and a KeyStore, and wrap applies them to any X509KeyManager by
 * returning an AliasKeyManager around it. One builder can wrap several managers, and they share
 * the same three values.
 */
package cn.qualelia.sercurity;

import java.security.KeyStore;

import javax.net.ssl.X509KeyManager;

/**
 * 证书别名管理类的构建类
 */
public final class AliasKeyManagerBuilder {
    private final String alias;
    private SelectAliasForSSLClient aliasSelector = null;
    private KeyStore keyStore = null;

    public AliasKeyManagerBuilder(SelectAliasForSSLClient selector,
            String alias, KeyStore keyStore) {
        this.alias = alias;
        this.aliasSelector = selector;
        this.keyStore = keyStore;
    }

    public final X509KeyManager wrap(X509KeyManager keyManager) {
        return new AliasKeyManager(keyManager,
                aliasSelector,
                alias,
                keyStore);
    }
}
