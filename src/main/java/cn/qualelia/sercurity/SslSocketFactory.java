/*
 * Socket factory for Apache HttpClient that opens TLS sockets using a client KeyStore with its
 * password and a custom trust store. The SSLContext is built lazily on first socket creation and
 * then cached. Its key manager is an AliasKeyManager whose selector is this object, and this
 * object forwards to whatever selector setAliasSelector stored, so the setter still takes effect
 * after the context exists. Both connectSocket and the layered createSocket run the handshake at
 * once, then check the hostname with the HttpsURLConnection default verifier, closing the socket
 * on a mismatch.
 */
package cn.qualelia.sercurity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 带客户端证书和自定义信任库的SSL socket工厂
 */
public class SslSocketFactory
        implements
        SelectAliasForSSLClient,
        LayeredSocketFactory,
        SocketFactory {
    private SSLContext sslContext;
    private KeyStore trustStore;
    private KeyStore keyStore;
    private String password;
    private String clientAlias;

    private SelectAliasForSSLClient aliasSelector = null;

    public SslSocketFactory(KeyStore trustStore, KeyStore keyStore, String password) {
        this.trustStore = trustStore;
        this.keyStore = keyStore;
        // clientAlias stays null.
        this.password = password;
    }

    /**
     * Builds the context only on the first call; later calls return the cached one.
     */
    private SSLContext getSslContext() throws IOException {
        if (sslContext == null) {
            sslContext = createSslContext(this, this);
        }
        return sslContext;
    }

    /**
     * getSslContext passes the same object for both arguments. It acts as the alias selector and
     * also supplies keyStore, password and trustStore. The fixed alias passed to the builder is
     * null, so AliasKeyManager always consults the non-null selector.
     */
    private static SSLContext createSslContext(SelectAliasForSSLClient aliasSelector,
                                               SslSocketFactory sslFactory) throws IOException {
        try {

            KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");

            kmf.init(sslFactory.keyStore, sslFactory.password.toCharArray());

            // Only the first key manager from the factory is wrapped.
            X509KeyManager x509KeyManager = (X509KeyManager) kmf.getKeyManagers()[0];

            KeyManager[] newKeyManagers = new KeyManager[1];
            AliasKeyManagerBuilder akmBuilder =
                    new AliasKeyManagerBuilder(
                            aliasSelector,
                            null,
                            sslFactory.keyStore);

            newKeyManagers[0] = akmBuilder.wrap(x509KeyManager);

            // Any exception in this block, such as a wrong password or an unreadable store, is
            // rethrown as an IOException carrying only the original message.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(newKeyManagers,
                    new TrustManager[] {
                        new CustomTrustManager(sslFactory.trustStore)
                            },
                    new SecureRandom());
            // As a side effect, HttpsURLConnection instances created afterwards in the process use
            // this context's client certificate and trust store by default.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            return sslContext;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public final void setAliasSelector(SelectAliasForSSLClient aliasSelector) {
        this.aliasSelector = aliasSelector;
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port,
                                InetAddress localAddress, int localPort,
                                HttpParams params) throws IOException {

        int timeoutConnection = HttpConnectionParams
                .getConnectionTimeout(params);
        int timeoutSocket = HttpConnectionParams.getSoTimeout(params);
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);

        // A passed-in socket must already be an SSLSocket, or the cast below throws
        // ClassCastException.
        Socket newSocket = socket != null ? socket : createSocket();

        SSLSocket sslSocket = (SSLSocket) newSocket;

        // Binds locally only when an address or a positive port is requested; a negative port
        // given with an address becomes 0, an ephemeral port.
        if (localAddress != null || localPort > 0) {
            if (localPort < 0) {
                localPort = 0;
            }
            InetSocketAddress local = new InetSocketAddress(localAddress, localPort);
            sslSocket.bind(local);
        }

        // The connection timeout bounds connect alone; the socket timeout set next applies to
        // later reads, including the handshake in verifyHostname.
        sslSocket.connect(remoteAddress, timeoutConnection);
        sslSocket.setSoTimeout(timeoutSocket);

        verifyHostname(sslSocket, host);

        return sslSocket;
    }

    /**
     * Forces the handshake so the peer certificate is in the session before the hostname check. On
     * a mismatch the socket is closed, any close error is ignored, and SSLPeerUnverifiedException
     * is thrown.
     */
    private static void verifyHostname(SSLSocket sslSocket, String host) throws IOException {
        sslSocket.startHandshake();
        SSLSession session = sslSocket.getSession();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)) {
            try {
                sslSocket.close();
            } catch (IOException ignored) {
                // nothing more to do
            }
            throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
        }
    }

    @Override
    public Socket createSocket() throws IOException {
        return getSslContext().getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host,
                               int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) getSslContext().getSocketFactory().createSocket(
                socket,
                host,
                port,
                autoClose);
        verifyHostname(sslSocket, host);
        return sslSocket;
    }

    /**
     * Any two SslSocketFactory instances compare equal, and hashCode below returns the class hash
     * to stay consistent with that.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass().equals(SslSocketFactory.class);
    }

    /**
     * Returns null when no selector has been set; AliasKeyManager passes that null on as the
     * client alias, which JSSE treats as having no client certificate to send.
     */
    @Override
    public String getSelectAliasForSSLClient(Map certMap) {
        String alias = null;
        if (aliasSelector != null) {
            alias = aliasSelector.getSelectAliasForSSLClient(certMap);
        }
        return alias;
    }

    @Override
    public int hashCode() {
        return SslSocketFactory.class.hashCode();
    }

    /**
     * Reports every socket as secure without inspecting it.
     */
    @Override
    public boolean isSecure(Socket socket) {
        return true;
    }
}
