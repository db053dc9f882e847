package com.zalravel.tzt.android.widget.a;

import TztNetWork.Packet;
import TztNetWork.Request;

/**
 * Called by HttpServer around each request it sends for a page.
 */
public interface HttpRequestListener {
	// 发送前补充参数并选定连接
	void onPrepareRequest(Request request);

	/**
	 * Called before the page's own handler gets the reply.
	 */
	void onResponse(Request request, Packet response);
}
