/*
 * Web view URL listener for MainActivity. It returns false for every action, reports the network
 * type on each URL load, and turns the back action into an exit confirmation that returns true.
 */
package com.zalravel.anychatvideo.android.app;

import com.zalravel.tzt.android.widget.webview.TztWebViewClientUrlDealListener;

import java.util.Map;

class WebUrlListener implements TztWebViewClientUrlDealListener {

	final MainActivity activity;

	@Override
	public boolean OnActionCall(String number, Map extras) {
		return false;
	}

	@Override
	public boolean OnActionPageType(int pagetype, String funName, Map extras) {
		return false;
	}

	@Override
	public boolean OnActionStock(String stockCode, String stockName) {
		return false;
	}

	@Override
	public boolean OnFinishCurrentView() {
		return false;
	}

	@Override
	public boolean OnLoadingUrl(String url, Map extras) {
		// Failures while reporting the network type are printed and do not stop the URL handling.
		try {
			activity.reportNetworkType();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * 返回时触发事件
	 * 
	 */
	@Override
	public boolean OnReturenBack() {
		activity.confirmExit();
		return true;
	}

	WebUrlListener(MainActivity activity) {
		this.activity = activity;
	}

}
