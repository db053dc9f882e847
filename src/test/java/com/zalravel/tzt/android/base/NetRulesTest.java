package com.zalravel.tzt.android.base;

import static org.junit.Assert.*;

import TztNetWork.DealHandler;
import TztNetWork.Packet;
import TztNetWork.Request;

import com.zalravel.tzt.android.ini.IniParser;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The rules the settings and network jobs rest on. */
public class NetRulesTest {

	@Test
	public void iniParser() {
		byte[] data = "x=0\r\n[Sec]\n;c=1\na=b=c\n=x\nk=\r[two]\rK=v\n[bad\n".getBytes(StandardCharsets.UTF_8);
		IniParser ini = new IniParser(data, 0, data.length + 5, "");
		assertEquals("b=c", ini.getSection("sec").get("A"));
		assertEquals("=x", ini.getSection("SEC").get("=X"));
		assertEquals("", ini.getSection("sec").get("K"));
		assertNull(ini.getSection("sec").get(";C"));
		assertNull(ini.getSection("sec").get("X"));
		assertEquals("v", ini.getSection("two").get("K"));
		assertEquals("[bad", ini.getSection("two").get("[BAD"));
		assertTrue(ini.getSection("none").isEmpty());
		assertTrue(new IniParser(data, 3, 3, "GBK").getSection("sec").isEmpty());
		// a section named again after another one adds to its own entries
		data = "[A]\na=1\n[B]\nb=2\n[A]\nc=3\n".getBytes(StandardCharsets.UTF_8);
		ini = new IniParser(data, 0, data.length, "");
		assertEquals("{B=2}", ini.getSection("B").toString());
		assertEquals("1", ini.getSection("A").get("A"));
		assertEquals("3", ini.getSection("A").get("C"));
	}

	@Test
	public void parseIniValueAndSplit() {
		assertEquals("5", AppConfig.parseIniValue("a=1\r\nmaxcount=5\r\n", "maxcount", true));
		assertEquals("AbC", AppConfig.parseIniValue("MaxCount=AbC", "maxcount", true));
		assertEquals("-1", AppConfig.parseIniValue("maxcounter=3\r\n", "maxcount", true));
		assertEquals("-1", AppConfig.parseIniValue("xmaxcount=3\r\n", "maxcount", true));
		assertEquals("-1", AppConfig.parseIniValue("maxcount=3", "MAXCOUNT", true));
		assertEquals("-1", AppConfig.parseIniValue(null, "maxcount", true));
		assertArrayEquals(new String[] { "1", "2" }, AppConfig.splitString("1|2|", '|'));
		assertArrayEquals(new String[] { "a", "", "b" }, AppConfig.splitString("a||b", '|'));
		assertArrayEquals(new String[] { "1" }, AppConfig.splitString("1|2\r\n", '|'));
	}

	@Test
	public void packetNamesAndMissingFields() {
		Packet p = new Packet();
		p.setParam("ErrorNo", "-2");
		p.setParam("Token", "t");
		p.setParam("bad", "x1");
		assertEquals(-2, p.getInt("errorno"));
		assertEquals("t", p.getString("TOKEN"));
		assertEquals(0, p.getInt("bad"));
		assertEquals(0, p.getInt("none"));
		assertEquals("", p.getString("none"));
		assertEquals("d", p.getValueOrDefault("none", "d"));
		assertEquals(7, p.getIntOrDefault("none", 7));
		p.setParam("TOKEN", "u");
		assertEquals(3, p.fields.size());
		Packet q = new Packet();
		q.decode(p.encode());
		assertEquals("u", q.getString("token"));
	}

	/** A server that can't be reached ends in onError, with the action as tag. */
	@Test
	public void unreachableServer() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		final Object[] got = new Object[2];
		final CountDownLatch done = new CountDownLatch(1);
		Request r = new Request(new TztNetWork.Connection(null, "127.0.0.1", port, 0), 2, new DealHandler() {
			public void onResponse(Object tag, Packet request, Packet response) {
				done.countDown();
			}

			public void onError(Object tag, Packet request, String error) {
				got[0] = tag;
				got[1] = error;
				done.countDown();
			}
		});
		r.send();
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(2, got[0]);
		assertNotNull(got[1]);
	}
}
