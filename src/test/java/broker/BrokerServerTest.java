package broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BrokerServerTest {
	private BrokerServer broker;

	@Before
	public void setUp() throws Exception {
		broker = new BrokerServer(0);
		broker.start();
	}

	@After
	public void tearDown() {
		broker.stop();
	}

	private Map<String, String> post(String path, String... pairs) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2)
			body.append(i > 0 ? "&" : "").append(pairs[i]).append('=')
					.append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + broker.getPort() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		Map<String, String> reply = new HashMap<String, String>();
		for (String pair : new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			reply.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		assertTrue(reply.containsKey("ErrorNo"));
		return reply;
	}

	private Map<String, String> wa(String path, String client) throws Exception {
		return post("/", "action", "31001", "path", path, "branch_no", "01", "client_id", client,
				"IphoneKey", String.valueOf(path.hashCode()));
	}

	@Test
	public void versionCheckAsksForUpdateOnlyWhenOlder() throws Exception {
		Map<String, String> r = post("/", "action", "2", "Version", "1.0.9");
		assertEquals("127.0.0.1", r.get("Server"));
		assertEquals("127.0.0.1", r.get("ServerMR"));
		assertEquals("1", r.get("UpdateSign"));
		assertTrue(r.get("UpdateAddr").startsWith("http://127.0.0.1:" + broker.getPort()));
		assertEquals("2", post("/", "action", "2", "Version", "0.9").get("UpdateSign"));
		r = post("/", "action", "2", "Version", BrokerServer.VERSION);
		assertEquals("127.0.0.1", r.get("Server"));
		assertNull(r.get("UpdateSign"));
		assertNull(r.get("UpdateAddr"));
	}

	@Test
	public void walksOneClientThroughTheWitness() throws Exception {
		assertTrue(wa("WA0037", "c1").get("BinData").contains("\"open_status\":\"000\""));
		assertTrue(wa("WA0041", "c1").get("BinData").contains("\"error_no\":\"0\""));
		String bin = wa("WA0021", "c1").get("BinData");
		assertTrue(bin, bin.contains("\"error_no\":\"0\""));
		assertTrue(bin, bin.contains("\"video_url\":\"127.0.0.1:" + broker.getPort() + "\""));
		assertTrue(bin, bin.contains("\"channel_id\":\"1\""));

		String user = post("/video", "cmd", "login", "user", "android7").get("userid");
		assertEquals("0", post("/video", "cmd", "enter", "room", "1", "userid", user).get("ErrorNo"));
		String witness = post("/video", "cmd", "users", "room", "1", "userid", user).get("users");
		assertFalse(witness.isEmpty());
		assertEquals("-3", post("/video", "cmd", "open", "room", "1", "userid", user, "target", "99").get("ErrorNo"));
		assertTrue(wa("WA0037", "c1").get("BinData").contains("\"open_status\":\"000\""));
		assertEquals("0", post("/video", "cmd", "open", "room", "1", "userid", user, "target", witness).get("ErrorNo"));
		assertTrue(wa("WA0037", "c1").get("BinData").contains("\"open_status\":\"002\""));
	}

	@Test
	public void secondClientWaitsUntilTheFirstHasItsChannel() throws Exception {
		assertTrue(wa("WA0021", "c2").get("BinData").contains("\"error_no\":\"-1\""));
		wa("WA0041", "c1");
		wa("WA0041", "c2");
		String bin = wa("WA0021", "c2").get("BinData");
		assertTrue(bin, bin.contains("\"error_no\":\"-100\"") && bin.contains("\"error_info\":\"1\""));
		assertTrue(wa("WA0021", "c1").get("BinData").contains("\"channel_id\":\"1\""));
		assertTrue(wa("WA0021", "c2").get("BinData").contains("\"channel_id\":\"2\""));
	}

	@Test
	public void echoesOtherRequestsWithANewToken() throws Exception {
		Map<String, String> a = post("/", "action", "31001", "path", "WA0008", "IphoneKey", "42");
		Map<String, String> b = post("/", "action", "31001", "path", "WA0008", "IphoneKey", "42");
		assertEquals("0", a.get("ErrorNo"));
		assertTrue(a.get("BinData").contains("\"path\":\"WA0008\"") && a.get("BinData").contains("\"IphoneKey\":\"42\""));
		assertFalse(a.get("Token").isEmpty());
		assertNotEquals(a.get("Token"), b.get("Token"));
	}
}
