/*
 * Exercises the security component under Robolectric. It checks the provider's key store and
 * password, and the refusal of every operation without a licence with a single warning dialog. It
 * checks the DialogManager's repeat of that warning. It also checks SslSocketFactory's
 * client-certificate choice and its server checks against the loopback server from Certs. The TLS
 * tests rely on Certs.serve listening before it returns the port, and they read the server's side
 * from Certs.SEEN.
 */
package cn.qualelia.sercurity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.Socket;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest {

	@Test
	public void providerOpensItsKeyStoreWithTheNativePassword() throws Exception {
		CSPBase csp = ProviderManager.GetSingleton(RuntimeEnvironment.getApplication()).GetProvider("QualeliaProvider");
		assertTrue(csp instanceof qualeliaCSP);
		// keyStore is a private static field, so it is read by reflection with a null instance.
		Field f = qualeliaCSP.class.getDeclaredField("keyStore");
		f.setAccessible(true);
		KeyStore ks = (KeyStore) f.get(null);
		assertEquals("BKS", ks.getType());
		assertEquals(0, ks.size()); // throws when load() failed
	}

	@Test
	public void operationsAreRefusedAndTheWarningShowsOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The singleton is taken with an Activity, which gives the warning dialog a window to show
		// in.
		qualeliaCSP csp = qualeliaCSP.GetSingleton(activity);
		csp.setLicense("0123456789abcdef");
		// Setting the licence a second time must still produce only one dialog, as counted below.
		csp.setLicense("0123456789abcdef");
		byte[] data = {1, 2, 3};
		// Nine operations cover keys, CSR, identity import and lookup, signing, verifying,
		// encryption, certificate export and SSL set-up; each result, or the first value of its
		// pair, must be ERR_VERIFY_FAILED.
		Object[] results = {csp.generatekey(1024, Struct.KEY_TYPE.KEY_RSA).first,
				csp.GenerateCSRDER(new HashMap(), new KeyObject(KeyObject.TYPE_OBJECT, KeyObject.KEY_TYPE_PUBLICKEY), new KeyObject(KeyObject.TYPE_OBJECT, KeyObject.KEY_TYPE_PRIVATEKEY)).first,
				csp.importIdentity(data, "pass", "me", null), csp.getIdentityObj("me", null).first,
				csp.Sign(data, "me", Struct.SIGN_TYPE.PKCS7A_DIG_SHA1, null).first,
				csp.Verify(data, data, "me", Struct.SIGN_TYPE.PKCS7D_DIG_SHA1, null),
				csp.encrypt(data, Struct.PADDING_TYPE.PADDING_RSA_PKCS1, "me", null).first,
				csp.exportTrustCertificate("me", Struct.CERT_TYPE.CERT_PEM).first, csp.InitializeSSL(null, 443)};
		for (Object result : results) {
			assertEquals(qualeliaCSP.ERR_VERIFY_FAILED, result);
		}
		// The dialog appears only after tasks posted to the main looper have run.
		ShadowLooper.idleMainLooper();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void noLicenceHoldsAndNoWarningWithoutAnActivity() {
		Application app = RuntimeEnvironment.getApplication();
		LicenseManager lm = LicenseManager.getInstance(app);
		// Null, empty and the key store password itself must each be refused.
		for (String licence : new String[] {null, "", CallJNI.getKeyStorePassword(app)}) {
			lm.setLicense(licence);
			assertFalse(lm.isLicensed());
		}
		// With only an Application context, no dialog is shown at all.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void warningComesBackAfterDismissFromItsDaemonThread() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DialogManager manager = new DialogManager(activity);
		// start launches the refresh thread, and refresh shows the first warning.
		manager.start();
		manager.refresh();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// The refresh thread is found among all live threads and must be a daemon, so it cannot
		// hold the process open.
		assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof DialogManager.RefreshThread && t.isDaemon()));
		ShadowDialog.getLatestDialog().dismiss();
		ShadowLooper.idleMainLooper();
		// After the dismissal, one refresh step must show the warning again.
		new DialogManager.RefreshRunnable(new DialogManager.RefreshThread(manager)).run(); // what the thread posts every five minutes
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void tlsPresentsTheChosenClientCertificate() throws Exception {
		int port = Certs.serve(Certs.server(null, Certs.NOW + Certs.DAY));
		KeyStore keys = Certs.store("alice", "bob");
		SslSocketFactory factory = new SslSocketFactory(Certs.store(), keys, "pass");
		Map[] offered = new Map[1];
		// The selector records the alias map it is offered and picks bob.
		factory.setAliasSelector(certs -> {
			offered[0] = certs;
			return "bob";
		});
		try (Socket socket = Certs.connect(factory, "127.0.0.1", port)) {
			// The server echoes the subject it received, so CN=bob shows that the chosen identity
			// was sent.
			assertEquals("CN=bob", new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
		}
		assertEquals(2, offered[0].size()); // key entries only, not the trusted CA
		assertTrue(offered[0].containsKey("alice"));
	}

	@Test
	public void tlsRefusesExpiredAndMismatchedServers() throws Exception {
		SslSocketFactory factory = new SslSocketFactory(Certs.store(), Certs.store("me"), "pass");
		factory.setAliasSelector(certs -> "me");
		// SEEN is static and shared with other tests, so stale entries are dropped before polling.
		Certs.SEEN.clear();
		// A notAfter one day before NOW makes the server certificate expired while its chain is
		// otherwise valid.
		int expired = Certs.serve(Certs.server(null, Certs.NOW - Certs.DAY));
		assertThrows(SSLException.class, () -> Certs.connect(factory, "127.0.0.1", expired));
		// The server side must fail too; poll waits up to 10 seconds for its record.
		assertTrue(Certs.SEEN.poll(10, TimeUnit.SECONDS).startsWith("refused"));
		int mismatched = Certs.serve(Certs.server("other.test", Certs.NOW + Certs.DAY));
		assertThrows(SSLPeerUnverifiedException.class, () -> Certs.connect(factory, "127.0.0.1", mismatched));
	}
}
