/*
 * Lets the app take over navigations and actions; dealUrl uses the results of OnActionCall,
 * OnActionPageType, OnFinishCurrentView and OnLoadingUrl, and ignores the others.
 */
package com.zalravel.tzt.android.widget.webview;

import java.util.Map;

/**
 * 页面动作的回调，返回false时由TztWebView做默认处理
 */
public interface TztWebViewClientUrlDealListener {
	public boolean OnActionCall(String number, Map extras);

	public boolean OnActionPageType(int pagetype, String funName, Map extras);

	public boolean OnActionStock(String stockCode, String stockName);

	public boolean OnFinishCurrentView();

	public boolean OnLoadingUrl(String url, Map extras);

	public boolean OnReturenBack();
}
