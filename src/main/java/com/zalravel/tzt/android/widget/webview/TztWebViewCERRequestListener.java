/*
 * Receives the certificate actions that dealUrl routes, with requestId, the page's callback name
 * and the query.
 */
package com.zalravel.tzt.android.widget.webview;

import java.util.Map;

/**
 * 页面申请、检查数字证书时的回调
 */
public interface TztWebViewCERRequestListener {
	public void onCreateP10(int requestId, String callbackJS, Map params);

	public void onRequestCER(int requestId, String callbackJS, Map params);
}
