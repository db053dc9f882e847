/*
 * Tests the Base64 codec, its streams and PKCS7Signer from this package directly, without
 * Robolectric. Output of one-call encoding is compared with stream output, flags are checked
 * against exact strings, and malformed input must throw. Signatures made with Certs' key and CA
 * are parsed back and verified, and must fail once the signed text changes.
 */
package cn.qualelia.sercurity;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Random;
import org.junit.Test;

public class CodecTest {

	@Test
	public void base64RoundTripsThroughStringsAndStreams() throws IOException {
		// Lengths 0 to 3 cover empty input and each remainder mod 3, and 5000 bytes span many
		// 76-character lines.
		for (int n : new int[] {0, 1, 2, 3, 5000}) {
			byte[] data = new byte[n];
			// Seeding with n gives the same data on every run.
			new Random(n).nextBytes(data);
			String text = Base64.encodeToString(data, Base64.DEFAULT);
			assertArrayEquals(data, Base64.decode(text.getBytes(), Base64.DEFAULT));
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			Base64OutputStream out = new Base64OutputStream(buf, Base64.DEFAULT);
			int i = 0;
			// Up to two bytes go through write(int) and the rest through the array write, so a
			// partial group left by single writes must join the bulk data; for n 0 the bulk write
			// has length 0.
			for (; i < Math.min(n, 2); i++) {
				out.write(data[i]);
			}
			out.write(data, i, n - i);
			out.close();
			// The stream output must match the one-call encoding character for character, line
			// breaks included.
			assertEquals(text, buf.toString());
			assertArrayEquals(data, new Base64InputStream(new ByteArrayInputStream(buf.toByteArray()), Base64.DEFAULT).readAllBytes());
		}
		// a source that hands over one character a read: chunks that decode to nothing are no end
		ByteArrayInputStream source = new ByteArrayInputStream("\nQUJD\nREVG\n".getBytes());
		InputStream trickle = new InputStream() {
			public int read() {
				return source.read();
			}

			public int read(byte[] b, int off, int len) {
				return source.read(b, off, Math.min(len, 1));
			}
		};
		assertEquals("ABCDEF", new String(new Base64InputStream(trickle, Base64.DEFAULT).readAllBytes()));
	}

	@Test
	public void base64FlagsShapeTheOutput() {
		byte[] zeros = new byte[100];
		String wrapped = Base64.encodeToString(zeros, Base64.DEFAULT);
		// 100 bytes become 34 groups of 4, 136 characters, with the last group padded since 100
		// mod 3 is 1; the first break falls after 76, and DEFAULT ends the text with a newline.
		assertEquals(76, wrapped.indexOf('\n'));
		assertTrue(wrapped.endsWith("=\n"));
		assertEquals(76, Base64.encodeToString(zeros, Base64.CRLF).indexOf("\r\n"));
		assertFalse(Base64.encodeToString(zeros, Base64.NO_WRAP).contains("\n"));
		byte[] high = {(byte) 0xfb, (byte) 0xff};
		// 0xfb 0xff split into 6-bit values 62, 63 and 60 (the low bits filled with zeros), which
		// are +, / and 8, and one = marks the missing third byte.
		assertEquals("+/8=", Base64.encodeToString(high, Base64.NO_WRAP));
		// URL_SAFE swaps 62 and 63 for - and _, and NO_PADDING drops the =.
		assertEquals("-_8", Base64.encodeToString(high, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
		// Decoding accepts the unpadded URL-safe form.
		assertArrayEquals(high, Base64.decode("-_8".getBytes(), Base64.URL_SAFE));
	}

	@Test
	public void base64RefusesCharactersOutsideTheAlphabet() {
		// Each case breaks a different rule: a character outside the alphabet, URL-safe characters
		// under DEFAULT, data after padding, and a lone character that cannot form a byte.
		for (String bad : new String[] {"QUJD*", "-_8=", "QQ=Q", "Q"}) {
			assertThrows(bad, IllegalArgumentException.class, () -> Base64.decode(bad.getBytes(), Base64.DEFAULT));
		}
		assertThrows(Base64DataException.class, () -> new Base64InputStream(new ByteArrayInputStream("QU!J".getBytes()), 0).read());
		// With false, the output stream decodes what is written, so the same bad input must raise
		// Base64DataException there too.
		assertThrows(Base64DataException.class, () -> new Base64OutputStream(new ByteArrayOutputStream(), 0, false).write("QU!J".getBytes()));
	}

	@Test
	public void pkcs7VerifiesAttachedAndDetachedSignatures() throws Exception {
		byte[] data = "order 42".getBytes();
		Certificate[] chain = {Certs.issue("CN=signer", null, Certs.NOW - Certs.DAY, Certs.NOW + Certs.DAY), Certs.CA};
		for (boolean detached : new boolean[] {false, true}) {
			// Detached signing uses MD5 and attached signing SHA1, so both digest names are
			// exercised.
			PKCS7Signer signer = new PKCS7Signer(Certs.KEY.getPrivate(), chain, detached ? "MD5" : "SHA1", detached);
			signer.update(data, 0, data.length);
			byte[] signed = signer.getSignedData();
			PKCS7Signer parsed = new PKCS7Signer(signed);
			assertEquals(detached, parsed.isDetached());
			assertEquals(chain[0], parsed.getSignerCertificate());
			// The parsed blob carries the whole chain: the signer and the CA.
			assertEquals(2, parsed.getCertificates().length);
			if (detached) {
				// A detached signature holds no content, so the verifier is given the data again;
				// an attached one is checked against the content inside it.
				parsed.update(data, 0, data.length);
			} else {
				parsed.updateWithContent();
			}
			assertTrue(parsed.verify());
			// the same signature over other content fails
			String tampered = new String(signed, "ISO-8859-1").replace("order 42", "order 43");
			PKCS7Signer forged = new PKCS7Signer(tampered.getBytes("ISO-8859-1"));
			if (detached) {
				forged.update("order 43".getBytes(), 0, 8);
			} else {
				forged.updateWithContent();
			}
			assertFalse(forged.verify());
		}
	}
}
