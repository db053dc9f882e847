/*
 * Connects each page's WebView to its TztWebView: every navigation is decided by dealUrl, and page
 * start and finish are reported to the container's progress listener.
 */
package com.zalravel.tzt.android.widget.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面跳转交给TztWebView处理，页面开始/结束通知进度监听
 */
class TztWebViewClient extends WebViewClient {
	final TztWebView tztWebView;

	TztWebViewClient(TztWebView webView) {
		tztWebView = webView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return tztWebView.dealUrl(url);
	}

	/**
	 * Both overloads hand dealUrl the plain URL string, so a true result stops the load on either
	 * path.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		return tztWebView.dealUrl(request.getUrl().toString());
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// With no listener set, page start and finish events are skipped.
		if (tztWebView.getTztWebViewProgressListener() != null) {
			tztWebView.getTztWebViewProgressListener().StartPageProgress();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (tztWebView.getTztWebViewProgressListener() != null) {
			tztWebView.getTztWebViewProgressListener().StopPageProgress();
		}
	}
}
