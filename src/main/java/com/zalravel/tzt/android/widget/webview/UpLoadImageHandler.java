/*
 * Turns the outcome of one image upload into a single call of the page's callback through
 * TztWebView.answer, carrying a string map in both cases.
 */
package com.zalravel.tzt.android.widget.webview;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import TztNetWork.DealHandler;
import TztNetWork.Field;
import TztNetWork.Packet;

/**
 * 上传图片的应答：各字段以json对象交给页面的callback，出错时为ErrorNo=-1和错误信息
 */
class UpLoadImageHandler implements DealHandler {
	final TztWebView webView;
	private final String callback;

	UpLoadImageHandler(TztWebView webView, String callback) {
		this.webView = webView;
		this.callback = callback;
	}

	@Override
	public void onResponse(Object tag, Packet request, Packet response) {
		Map<String, String> data = new HashMap<String, String>();
		// Every response field is copied under its own name, so the page receives the whole reply
		// rather than selected keys.
		Iterator it = response.fields.values().iterator();
		while (it.hasNext()) {
			String name = ((Field) it.next()).name;
			data.put(name, response.getString(name));
		}
		webView.answer(callback, data);
	}

	@Override
	public void onError(Object tag, Packet request, String error) {
		Map<String, String> data = new HashMap<String, String>();
		// The error map lets the page check ErrorNo in both cases. tag and request are never read,
		// which is why upLoadImage can pass null for them.
		data.put("ErrorNo", "-1");
		data.put("ErrorMessage", error);
		webView.answer(callback, data);
	}
}
