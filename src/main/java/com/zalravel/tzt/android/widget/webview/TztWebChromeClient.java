/*
 * Forwards the WebView's load percentage to the container's progress listener: StartProgress for
 * any value under 100, StopProgress at 100.
 */
package com.zalravel.tzt.android.widget.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 加载进度：未完成时StartProgress，到100时StopProgress
 */
class TztWebChromeClient extends WebChromeClient {
	final TztWebView tztWebView;

	TztWebChromeClient(TztWebView webView) {
		tztWebView = webView;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		TztWebViewProgressListener listener = tztWebView.getTztWebViewProgressListener();
		// The listener is read from the container on each call, so one set later still applies;
		// with none set, updates are dropped.
		if (listener == null) {
			return;
		}
		if (newProgress < 100) {
			listener.StartProgress();
		} else {
			listener.StopProgress();
		}
	}
}
