/*
 * Checks how AppConfig loads its settings from the ini, saves maxCount, and gets the trading host
 * from the balancing server. Also checks how MainApplication takes a location, and how the local
 * HTTP server relays a page's request to a local broker. Each test first points AppConfig at the
 * Robolectric application in setUp. The local server test posts through post, which decodes the
 * reply packet and returns its status and BinData. It then stops the broker to check the error
 * reply.
 */
package com.zalravel.tzt.android.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import broker.BrokerServer;
import com.zalravel.tzt.android.ini.AppUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Settings, balancing, the local web server and location. */
@RunWith(RobolectricTestRunner.class)
public class NetJobsTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// setContext runs before any test builds an AppConfig, so settings and preferences are
		// read from this application.
		AppConfig.setContext(app);
	}

	/** The ini's settings reach AppConfig; maxCount survives saveMaxCount/loadMaxCount. */
	@Test
	public void settings() {
		AppConfig config = new AppConfig();
		assertTrue(config.needJunHeng);
		assertEquals("127.0.0.1", config.getSystemSetting("tztJyHost", 0));
		assertEquals("127.0.0.1", config.getJyConnection().host);
		assertEquals(18080, config.getJhConnection().port);
		// The second argument picks a value from the setting: index 1 of tztinitadvurl is a local
		// http URL, while index 0 is empty.
		assertTrue(config.getSystemSetting("tztinitadvurl", 1).startsWith("http://127.0.0.1:"));
		assertEquals("", config.getSystemSetting("tztinitadvurl", 0));
		assertArrayEquals(new int[] { 1, 2, 3 }, config.viewFlowIds);
		config.maxCount = 7;
		config.saveMaxCount();
		// A fresh AppConfig reads back the saved 7, which shows saveMaxCount stores it and
		// construction loads it.
		assertEquals(7, new AppConfig().maxCount);
	}

	/** Starting MainApplication takes the last known location once, then unregisters. */
	@Test
	public void location() {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(31.25);
		loc.setLongitude(121.5);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		// Both are cleared so the checks below can only pass on values set by this onCreate.
		AppConfig.gpsX = AppConfig.gpsY = null;
		MainApplication main = new MainApplication();
		// A MainApplication built with new has no base context; attach gives it the app's one
		// before onCreate asks for the location service.
		ReflectionHelpers.callInstanceMethod(Application.class, main, "attach",
				ClassParameter.from(Context.class, app.getBaseContext()));
		main.onCreate();
		// Longitude goes to gpsX and latitude to gpsY, each as the double's string form.
		assertEquals("121.5", AppConfig.gpsX);
		assertEquals("31.25", AppConfig.gpsY);
		// An empty listeners list on locClient shows the listener was removed after the one fix.
		assertTrue(((List) ReflectionHelpers.getField(main.locClient, "listeners")).isEmpty());
	}

	/** With tztNeedJunHeng=1 a new AppConfig asks the balancing server for the trading host. */
	@Test
	public void balancing() throws Exception {
		BrokerServer broker = new BrokerServer(BrokerServer.DEFAULT_PORT);
		broker.start();
		try {
			// Clearing the prefs empties tztJyHost, so only the new AppConfig's balancing request
			// can fill it.
			app.getSharedPreferences("config.cfg", Context.MODE_PRIVATE).edit().clear().commit();
			AppConfig config = new AppConfig();
			// Polls up to 100 × 100 ms = 10 s, since the host arrives in the background.
			for (int i = 0; i < 100 && config.getPref("tztJyHost").length() == 0; i++) {
				Thread.sleep(100);
			}
			assertEquals("127.0.0.1", config.getPref("tztJyHost"));
			assertEquals(config.getPref("tztJyHost"), config.getJyConnection().host);
		} finally {
			broker.stop();
		}
	}

	/**
	 * A page's request to the local server reaches the broker with the app's params added and
	 * its reply comes back; each token type keeps its own token; no broker gives an error reply.
	 */
	@Test
	public void localServer() throws Exception {
		BrokerServer broker = new BrokerServer(BrokerServer.DEFAULT_PORT);
		broker.start();
		AppConfig config = AppConfig.getInstance();
		// initHttpServer runs only when no server exists yet, so a server started by an earlier
		// test is reused on the same port.
		if (config.getHttpServer() == null) {
			config.initHttpServer();
		}
		config.getHttpServer().addParams(Collections.singletonMap("SURFMETHOD", "wifi"));
		// An empty token for type 1 means the first request carries an empty Token. Its reply then
		// stores a token, which the second request must send.
		AppConfig.tokenType1 = "";
		AppConfig.tokenType2 = "two";
		int port = AppUtils.parseInt(config.getSystemSetting("tztHttpPort", 0));
		try {
			// The percent-encoded UTF-8 value of mine must arrive decoded as the asserted
			// character, next to the parameters the server adds.
			String[] reply = post(port, "action=31001&tokentype=1&mine=%E4%BD%A0");
			// On failure the message is the reply body, so the error text shows.
			assertEquals(reply[1], "200", reply[0]);
			JSONObject sent = new JSONObject(reply[1]);
			assertEquals("你", sent.getString("mine"));
			assertEquals("13800000000", sent.getString("MobileCode"));
			assertEquals("android", sent.getString("MobileType"));
			assertEquals("tztkh", sent.getString("cfrom"));
			assertEquals("android", sent.getString("tfrom"));
			assertEquals(AppConfig.store.getOpStation(), sent.getString("op_station"));
			assertEquals("wifi", sent.getString("SURFMETHOD"));
			assertEquals("", sent.getString("Token"));
			String token = AppConfig.tokenType1;
			assertTrue(token.length() > 0);
			assertEquals(token, new JSONObject(post(port, "action=31001&tokentype=1")[1]).getString("Token"));
			assertEquals("two", new JSONObject(post(port, "action=31001&tokentype=2")[1]).getString("Token"));
		} finally {
			broker.stop();
		}
		// With the broker stopped, the local server answers 502 with a body beginning ErrorNo=-1&.
		String[] reply = post(port, "action=31001&tokentype=1");
		assertEquals("502", reply[0]);
		assertTrue(reply[1].startsWith("ErrorNo=-1&"));
	}

	/** Posts a page's request to the local server: status and BinData (or the body on error). */
	static String[] post(int port, String body) throws Exception {
		// The assertions read the reply's BinData as the parameters the broker received, which the
		// path=ECHO request returns.
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/?path=ECHO").openConnection();
		http.setDoOutput(true);
		http.setReadTimeout(20000);
		OutputStream out = http.getOutputStream();
		out.write(body.getBytes(StandardCharsets.UTF_8));
		out.close();
		int status = http.getResponseCode();
		// HttpURLConnection throws from getInputStream on an error status, so the error stream is
		// read instead.
		InputStream in = status == 200 ? http.getInputStream() : http.getErrorStream();
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		TztNetWork.Packet reply = new TztNetWork.Packet();
		reply.decode(text);
		// The body is decoded as a packet either way, but only a 200 reply returns BinData; any
		// other returns the raw text.
		return new String[] { String.valueOf(status), status == 200 ? reply.getString("BinData") : text };
	}
}
