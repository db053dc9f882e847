package TztNetWork;

import android.content.Context;

/**
 * The address of a server the requests are posted to.
 */
public class Connection {
	public Context context;
	public String host;
	public int port;
	public int type;

	public Connection(Context context, String host, int port, int type) {
		this.context = context;
		this.host = host;
		this.port = port;
		this.type = type;
	}

	public String getUrl() {
		// The URL always ends in '/', so requests are posted to the server root.
		return "http://" + host + ":" + port + "/";
	}
}
