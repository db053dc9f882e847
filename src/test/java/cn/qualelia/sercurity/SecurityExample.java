/*
 * Walks through the security component the way an app would and prints each result instead of
 * asserting. It covers a licence-gated key generation, a Base64 stream round trip of UTF-8 text,
 * and a mutual-TLS connection to the loopback server from Certs.
 */
package cn.qualelia.sercurity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import javax.net.ssl.SSLSocket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The security component used as an app uses it (README: mvn -B -q test -Dtest=SecurityExample
 * -Dsurefire.failIfNoSpecifiedTests=false).
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityExample {

	@Test
	public void run() throws Exception {
		CSPBase csp = ProviderManager.GetSingleton(RuntimeEnvironment.getApplication()).GetProvider("QualeliaProvider");
		// The licence string is not accepted, so generatekey returns an error code as its first
		// value instead of a key.
		csp.setLicense("not-a-licence");
		System.out.println("provider " + csp.getProviderName() + ": generatekey -> "
				+ csp.generatekey(2048, Struct.KEY_TYPE.KEY_RSA).first + " (ERR_VERIFY_FAILED, no licence holds)");

		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		Base64OutputStream out = new Base64OutputStream(buf, Base64.NO_WRAP);
		// The text is encoded as UTF-8 bytes so its non-ASCII characters survive the round trip.
		out.write("开户申请 #42".getBytes("UTF-8"));
		out.close();
		byte[] back = new Base64InputStream(new ByteArrayInputStream(buf.toByteArray()), Base64.NO_WRAP).readAllBytes();
		System.out.println("base64 stream: " + buf + " -> " + new String(back, "UTF-8"));

		int port = Certs.serve(Certs.server(null, Certs.NOW + Certs.DAY));
		// Trust comes from a store holding only the CA, and the client identity from one holding
		// customer; pass matches Certs.PASS.
		SslSocketFactory factory = new SslSocketFactory(Certs.store(), Certs.store("customer"), "pass");
		factory.setAliasSelector(certs -> "customer");
		try (Socket socket = Certs.connect(factory, "127.0.0.1", port)) {
			// The server writes back the subject of the certificate it received, so this line
			// shows which identity was sent.
			String reply = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
			System.out.println("tls " + ((SSLSocket) socket).getSession().getProtocol() + " to 127.0.0.1:" + port
					+ ", server saw client certificate " + reply);
		}
	}
}
