/*
 * Posts a Packet's fields to the connection's URL on a background thread and delivers the decoded
 * reply through a DealHandler. send() starts a daemon thread that runs post(), so both callbacks
 * run on that thread. Any failure goes to onError and skips onResponse: a missing connection, an
 * I/O error or a status other than 200.
 */
package TztNetWork;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A request to a server: send() posts "action" and the params form-encoded on a background thread
 * and hands the form-encoded reply, as a Packet, to the handler (tag = the action number).
 */
public class Request extends Packet {
	public Connection connection;
	public int action;
	public DealHandler handler;

	public Request(Connection connection, int action, DealHandler handler) {
		this.connection = connection;
		this.action = action;
		this.handler = handler;
	}

	public void send() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				post();
			}
		}, "TztNetWork-" + action);
		thread.setDaemon(true);
		thread.start();
	}

	void post() {
		Packet response = new Packet();
		HttpURLConnection http = null;
		try {
			if (connection == null) {
				throw new IllegalStateException("no connection");
			}
			// The action always goes first: with action 5 and one field "a"="b" the body is
			// "action=5&a=b", and with no fields it is just "action=5".
			byte[] body = ("action=" + action + (fields.isEmpty() ? "" : "&" + encode()))
					.getBytes(StandardCharsets.UTF_8);
			http = (HttpURLConnection) new URL(connection.getUrl()).openConnection();
			http.setConnectTimeout(10000);
			http.setReadTimeout(30000);
			http.setDoOutput(true);
			http.setRequestMethod("POST");
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Declares the exact byte count up front, so the body is streamed with a
			// Content-Length instead of being buffered.
			http.setFixedLengthStreamingMode(body.length);
			OutputStream out = http.getOutputStream();
			out.write(body);
			out.close();
			if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IllegalStateException("HTTP " + http.getResponseCode());
			}
			InputStream in = http.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The loop copies the whole reply into memory before decoding, so a reply split across
			// reads is decoded as one text.
			for (int n; (n = in.read(buffer)) > 0;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			response.decode(new String(reply.toByteArray(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			if (handler != null) {
				handler.onError(Integer.valueOf(action), this, "网络连接失败: " + e.getMessage());
			}
			// Returning here means a failed post never also reaches onResponse; the finally block
			// still disconnects.
			return;
		} finally {
			if (http != null) {
				http.disconnect();
			}
		}
		if (handler != null) {
			handler.onResponse(Integer.valueOf(action), this, response);
		}
	}
}
