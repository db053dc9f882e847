/*
 * Stand-in for the AnyChat core SDK (com.bairuitech.anychat.AnyChatCoreSDK), which can't be had
 * here: only the members TztAnyChatSDK and VideoConnectCallback call. It talks to the broker
 * stand-in's video endpoint (POST http://host:port/video, form-encoded, field cmd) one call at a
 * time on its own worker thread, and reports to its AnyChatBaseEvent from that thread. While in a
 * room it asks for the room's users about once a second and reports each user who came or left.
 */
package com.bairuitech.anychat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class AnyChatCoreSDK {
	/** SDK options (resolution, bitrate, P2P...) the media engine would read */
	static final Map<Integer, Integer> options = new HashMap<Integer, Integer>();

	private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AnyChatCore");
			t.setDaemon(true);
			return t;
		}
	});

	private AnyChatBaseEvent event;

	private String address;

	private int port;

	private int userId = -1;

	private int roomId;

	private volatile int[] onlineUsers = new int[0];

	private ScheduledFuture<?> roomWatch;

	private volatile boolean localCamera = false;

	public static void SetSDKOptionInt(int optname, int value) {
		synchronized (options) {
			options.put(optname, value);
		}
	}

	public void SetBaseEvent(AnyChatBaseEvent event) {
		this.event = event;
	}

	public int Connect(final String address, final int port) {
		this.address = address;
		this.port = port;
		worker.execute(new Runnable() {
			public void run() {
				boolean ok = true;
				Socket socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(address, port), 3000);
				} catch (IOException e) {
					ok = false;
				} finally {
					try {
						socket.close();
					} catch (IOException e) {
					}
				}
				event.OnAnyChatConnectMessage(ok);
			}
		});
		return 0;
	}

	public int Login(final String user, String password) {
		worker.execute(new Runnable() {
			public void run() {
				Map<String, String> reply = call("login", "user", user);
				if (reply != null) {
					int error = errorNo(reply);
					if (error == 0) {
						userId = Integer.parseInt(reply.get("userid"));
					}
					event.OnAnyChatLoginMessage(userId, error);
				}
			}
		});
		return 0;
	}

	public int EnterRoom(final int room, String password) {
		worker.execute(new Runnable() {
			public void run() {
				Map<String, String> reply = call("enter", "room", String.valueOf(room));
				if (reply == null) {
					return;
				}
				int error = errorNo(reply);
				if (error == 0) {
					roomId = room;
				}
				event.OnAnyChatEnterRoomMessage(room, error);
				int[] list = error == 0 ? users(room) : null;
				if (list != null) {
					onlineUsers = list;
					event.OnAnyChatOnlineUserMessage(list.length, room);
					roomWatch = worker.scheduleWithFixedDelay(new Runnable() {
						public void run() {
							watchRoom(room);
						}
					}, 1, 1, TimeUnit.SECONDS);
				}
			}
		});
		return 0;
	}

	/** The room's users other than this one, or null when the server can't tell */
	private int[] users(int room) {
		Map<String, String> reply = call("users", "room", String.valueOf(room));
		if (reply == null || errorNo(reply) != 0) {
			return null;
		}
		String users = reply.get("users");
		String[] ids = users == null || users.length() == 0 ? new String[0] : users.split(",");
		int[] list = new int[ids.length];
		for (int i = 0; i < ids.length; i++) {
			list[i] = Integer.parseInt(ids[i].trim());
		}
		return list;
	}

	/** Reports each user who came into or left the room since the last look */
	private void watchRoom(int room) {
		int[] before = onlineUsers;
		int[] now = users(room);
		if (now == null) {
			roomWatch.cancel(false);
			return;
		}
		onlineUsers = now;
		for (int id : now) {
			if (!has(before, id)) {
				event.OnAnyChatUserAtRoomMessage(id, true);
			}
		}
		for (int id : before) {
			if (!has(now, id)) {
				event.OnAnyChatUserAtRoomMessage(id, false);
			}
		}
	}

	private static boolean has(int[] ids, int id) {
		for (int i : ids) {
			if (i == id) {
				return true;
			}
		}
		return false;
	}

	public int[] GetOnlineUser() {
		return onlineUsers.clone();
	}

	/** userid -1 is the local camera; opening another user's camera asks the server for it */
	public int UserCameraControl(final int userid, int open) {
		if (userid == -1 || userid == userId) {
			localCamera = open != 0;
		} else if (open != 0) {
			worker.execute(new Runnable() {
				public void run() {
					call("open", "target", String.valueOf(userid));
				}
			});
		}
		return 0;
	}

	/** 0 no camera, 1 closed, 2 open */
	public int GetCameraState(int userid) {
		if (userid == -1 || userid == userId) {
			return localCamera ? 2 : 1;
		}
		return 0;
	}

	public int LeaveRoom(final int room) {
		onlineUsers = new int[0];
		worker.execute(new Runnable() {
			public void run() {
				if (roomWatch != null) {
					roomWatch.cancel(false);
				}
				call("leave", "room", String.valueOf(room));
				roomId = 0;
			}
		});
		return 0;
	}

	/** Calls already queued still run, then the worker ends; the room is no longer watched */
	public int Release() {
		localCamera = false;
		worker.shutdown();
		return 0;
	}

	private static int errorNo(Map<String, String> reply) {
		try {
			return Integer.parseInt(reply.get("ErrorNo"));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** One POST to the video endpoint; a transport failure closes the link and gives null */
	private Map<String, String> call(String cmd, String key, String value) {
		try {
			StringBuilder body = new StringBuilder("cmd=" + cmd);
			body.append("&userid=").append(userId).append("&room=").append(roomId);
			body.append('&').append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) new URL("http", address, port, "/video")
					.openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; in != null && (n = in.read(buf)) > 0;) {
				data.write(buf, 0, n);
			}
			conn.disconnect();
			Map<String, String> reply = new HashMap<String, String>();
			for (String pair : data.toString("UTF-8").split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					reply.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			return reply;
		} catch (IOException e) {
			event.OnAnyChatLinkCloseMessage(-1);
			return null;
		}
	}
}
