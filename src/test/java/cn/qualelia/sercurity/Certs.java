/*
 * Builds an in-memory test PKI and a loopback TLS server for the security tests. One self-signed
 * CA key signs every certificate, and one second key pair sits behind every leaf, whether server,
 * client or signer, so the leaves differ only in subject, SAN and validity. store packs the CA
 * plus per-alias client identities into BKS stores that the server and SslSocketFactory both use.
 * serve starts a thread that accepts one client, and connect dials it with 10-second timeouts.
 * Each handshake outcome lands in the static SEEN queue, which tests must clear before reading.
 */
package cn.qualelia.sercurity;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import javax.net.ssl.*;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.cert.jcajce.*;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Test certificates made with BouncyCastle, and a one-connection TLS server on 127.0.0.1. */
final class Certs {
	static final char[] PASS = "pass".toCharArray();
	/**
	 * NOW is fixed when the class loads, so every validity window is measured from the same
	 * instant; DAY is one day in milliseconds.
	 */
	static final long DAY = 86400000L, NOW = System.currentTimeMillis();
	static final KeyPair CA_KEY = rsa(), KEY = rsa();
	/**
	 * The CA certificate is created once, is its own issuer and is valid from a day before NOW to
	 * a day after.
	 */
	static final X509Certificate CA = issue("CN=Test CA", null, NOW - DAY, NOW + DAY);
	/** What the server saw: the client certificate's subject, or the error that ended the handshake. */
	static final LinkedBlockingQueue<String> SEEN = new LinkedBlockingQueue<>();

	static KeyPair rsa() {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(2048);
			return g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A certificate for KEY issued by CA (or CA's own), with an optional subjectAltName. */
	static X509Certificate issue(String dn, GeneralName san, long from, long to) {
		try {
			// The CA is recognised only by its exact DN: it gets CA_KEY's public key and cA true,
			// and every other DN gets KEY's. The issuer is always Test CA, signing always uses
			// CA_KEY, and serials come from System.nanoTime.
			boolean ca = dn.equals("CN=Test CA");
			JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name("CN=Test CA"), BigInteger.valueOf(System.nanoTime()),
					new Date(from), new Date(to), new X500Name(dn), (ca ? CA_KEY : KEY).getPublic());
			// Basic constraints are marked critical.
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
			if (san != null) {
				b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(san));
			}
			return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(CA_KEY.getPrivate())));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static X509Certificate server(String dnsName, long notAfter) {
		GeneralName san = dnsName == null ? new GeneralName(GeneralName.iPAddress, "127.0.0.1") : new GeneralName(GeneralName.dNSName, dnsName);
		return issue("CN=server", san, NOW - 2 * DAY, notAfter);
	}

	/** A BKS store holding the CA as a trusted certificate and a key entry for each alias. */
	static KeyStore store(String... aliases) throws Exception {
		KeyStore ks = KeyStore.getInstance("BKS", new BouncyCastleProvider());
		// Loading with null yields an empty store ready for entries.
		ks.load(null, null);
		ks.setCertificateEntry("ca", CA);
		for (String alias : aliases) {
			// Each alias holds KEY's private key with a chain of its own CN=alias certificate
			// followed by the CA, so the alias becomes the subject the server reports, e.g.
			// CN=bob.
			ks.setKeyEntry(alias, KEY.getPrivate(), PASS, new Certificate[] {issue("CN=" + alias, null, NOW - DAY, NOW + DAY), CA});
		}
		return ks;
	}

	/** Serves one client that must show a certificate from CA; tells it, and SEEN, the client's subject. */
	static int serve(X509Certificate cert) throws Exception {
		KeyStore ks = store();
		// The server identity goes into a fresh store under the alias server, with the certificate
		// under test at the head of its chain.
		ks.setKeyEntry("server", KEY.getPrivate(), PASS, new Certificate[] {cert, CA});
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The trust store holds only the CA. With client authentication required, the handshake
		// fails unless the client presents a chain to that CA.
		tmf.init(store());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// Port 0 lets the system pick a free port; the socket has a backlog of 1 and is bound to
		// loopback only.
		SSLServerSocket ss = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		ss.setNeedClientAuth(true);
		// accept gives up after 10 seconds, so the thread ends even if no client arrives.
		ss.setSoTimeout(10000);
		Thread t = new Thread(() -> {
			// Both the listening and the accepted socket close when the block ends, so each serve
			// handles exactly one connection.
			try (ss; SSLSocket s = (SSLSocket) ss.accept()) {
				s.setSoTimeout(10000);
				s.startHandshake();
				String subject = ((X509Certificate) s.getSession().getPeerCertificates()[0]).getSubjectX500Principal().getName();
				SEEN.add(subject);
				// The subject goes back to the client as one line.
				s.getOutputStream().write((subject + "\n").getBytes());
			} catch (IOException e) {
				// A failed handshake or a timeout is recorded with the refused prefix that tests
				// match on.
				SEEN.add("refused: " + e);
			}
		});
		// As a daemon, the thread cannot keep the test JVM alive.
		t.setDaemon(true);
		t.start();
		// The socket is already listening when the port is returned, so a client may connect
		// before accept starts.
		return ss.getLocalPort();
	}

	static Socket connect(SslSocketFactory factory, String host, int port) throws IOException {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		// Connect and read timeouts of 10 seconds reach the factory inside HttpParams.
		return factory.connectSocket(null, host, port, null, 0, params);
	}
}
