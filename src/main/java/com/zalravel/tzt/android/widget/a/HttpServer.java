/*
 * Bridges HTTP calls from local pages to TztNetWork requests. init binds the socket and must run
 * before start, whose accept thread hands each connection to its own worker running serve. serve
 * parses the request, merges query and body params, calls send, waits up to 60 seconds and writes
 * the reply. params holds values added to every request, and requestListener sees each request
 * before sending and each response.
 */
package com.zalravel.tzt.android.widget.a;

import TztNetWork.DealHandler;
import TztNetWork.Field;
import TztNetWork.Packet;
import TztNetWork.Request;

import android.content.Context;
import android.util.Log;

import com.zalravel.tzt.android.base.AppConfig;
import com.zalravel.tzt.android.ini.AppUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The local web server the pages' scripts call on 127.0.0.1 (port tztHttpPort of the ini). Each
 * HTTP request's query and form params become a TztNetWork.Request ("action" is its number); the
 * server adds its own params, lets the listener prepare it, sends it and writes the reply back
 * form-encoded (status 502 with ErrorNo=-1 when it could not be sent).
 */
public class HttpServer {
	Context context;
	Object owner;
	boolean packageWithProguard;
	ServerSocket serverSocket;
	HttpRequestListener requestListener;
	/**
	 * Added to every request after the caller's params.
	 */
	Map params = new HashMap();

	public HttpServer(Context context, Object owner, boolean packageWithProguard) {
		this.context = context;
		this.owner = owner;
		this.packageWithProguard = packageWithProguard;
	}

	// 读取端口并监听
	public void init() throws Exception {
		// A missing or bad setting gives 0, which binds a free port chosen by the system.
		int port = AppUtils.parseInt(AppConfig.getInstance().getSystemSetting("tztHttpPort", 0));
		// Backlog of 50; only loopback connections are accepted.
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public void setRequestListener(HttpRequestListener listener) {
		requestListener = listener;
	}

	public void start() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						Thread worker = new Thread(new Runnable() {
							public void run() {
								serve(socket);
							}
						});
						// Daemon threads do not keep the process alive.
						worker.setDaemon(true);
						worker.start();
					} catch (Exception e) {
						Log.e("HttpServer", String.valueOf(e));
					}
				}
			}
		}, "HttpServer");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * The server's own param as JSON object text, "{}" when unset.
	 */
	public String getParam(String key) {
		try {
			// For params {"k":"v"}, getParam("k") gives {"k":"v"}; a value JSONObject rejects also
			// gives "{}".
			return params.containsKey(key) ? new JSONObject().put(key, params.get(key)).toString() : "{}";
		} catch (Exception e) {
			return "{}";
		}
	}

	public void addParams(Map map) {
		params.putAll(map);
	}

	/**
	 * Sends params as a page's request is sent and hands the reply to handler.
	 */
	public void send(Map map, final DealHandler handler) {
		final Request request = new Request(null, 0, null);
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			request.setParam(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
		}
		// The action param becomes the request's number and is taken out of the fields.
		request.action = request.getInt("action");
		request.fields.remove("action");
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			request.setParam(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
		}
		if (requestListener != null) {
			// The listener can add params and pick the connection before sending.
			requestListener.onPrepareRequest(request);
		}
		// Responses reach the listener before the caller's handler; errors go straight to the
		// caller.
		request.handler = new DealHandler() {
			public void onResponse(Object tag, Packet sent, Packet response) {
				if (requestListener != null) {
					requestListener.onResponse(request, response);
				}
				handler.onResponse(tag, sent, response);
			}

			public void onError(Object tag, Packet sent, String error) {
				handler.onError(tag, sent, error);
			}
		};
		request.send();
	}

	void serve(Socket socket) {
		try {
			// Each read waits at most 30 seconds; a stalled client throws, the error is logged and
			// the socket closed.
			socket.setSoTimeout(30000);
			InputStream in = socket.getInputStream();
			String line = readLine(in);
			// For "GET /p?action=1&a=2 HTTP/1.1", parts[1] is "/p?action=1&a=2".
			String[] parts = line.split(" ");
			int length = 0;
			// Headers end at the blank line, or at end of stream, which also gives "".
			for (String header; (header = readLine(in)).length() > 0;) {
				if (header.toLowerCase().startsWith("content-length:")) {
					// 15 is the length of "content-length:"; with no such header the body is
					// empty.
					length = AppUtils.parseInt(header.substring(15));
				}
			}
			byte[] body = new byte[length];
			// Blocks until the whole body arrives, or throws on early end of stream.
			new DataInputStream(in).readFully(body);
			String target = parts.length > 1 ? parts[1] : "";
			Packet query = new Packet();
			// Query params are decoded first, then the form body into the same packet.
			query.decode(target.indexOf('?') >= 0 ? target.substring(target.indexOf('?') + 1) : "");
			query.decode(new String(body, StandardCharsets.UTF_8));
			Map map = new LinkedHashMap();
			for (Iterator it = query.fields.values().iterator(); it.hasNext();) {
				Field field = (Field) it.next();
				map.put(field.name, new String(field.value, StandardCharsets.UTF_8));
			}
			// Arrays let the callbacks hand results back; either callback releases the latch.
			final Packet[] reply = new Packet[1];
			// Kept as the error text when neither callback runs in time.
			final String[] error = { "timeout" };
			final CountDownLatch done = new CountDownLatch(1);
			send(map, new DealHandler() {
				public void onResponse(Object tag, Packet request, Packet response) {
					reply[0] = response;
					done.countDown();
				}

				public void onError(Object tag, Packet request, String message) {
					error[0] = message;
					done.countDown();
				}
			});
			// After 60 seconds with no callback, reply stays null and the client gets 502 with
			// ErrorMessage "timeout".
			done.await(60, TimeUnit.SECONDS);
			Packet out = reply[0];
			if (out == null) {
				out = new Packet();
				out.setParam("ErrorNo", "-1");
				out.setParam("ErrorMessage", error[0]);
			}
			byte[] text = out.encode().getBytes(StandardCharsets.UTF_8);
			OutputStream os = socket.getOutputStream();
			// The status follows whether a real reply came; the wildcard origin lets page scripts
			// of any origin read it.
			os.write(((reply[0] != null ? "HTTP/1.1 200 OK" : "HTTP/1.1 502 Bad Gateway")
					+ "\r\nContent-Type: application/x-www-form-urlencoded; charset=UTF-8\r\nAccess-Control-Allow-Origin: *\r\nContent-Length: "
					+ text.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			os.write(text);
			os.flush();
		} catch (Exception e) {
			Log.e("HttpServer", String.valueOf(e));
		} finally {
			try {
				// Closed on every path, matching Connection: close.
				socket.close();
			} catch (Exception e) {
			}
		}
	}

	static String readLine(InputStream in) throws Exception {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		// Reads byte by byte up to LF, dropping CR, so "Host: x\r\n" gives "Host: x".
		for (int c; (c = in.read()) >= 0 && c != '\n';) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}
}
