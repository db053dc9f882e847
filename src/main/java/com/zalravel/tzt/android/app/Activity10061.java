/*
 * Shows a web page whose address comes from the "url" intent extra, with a title bar on top and a
 * web view below it inside the layout's "tztinfoview" container. onCreate reads the extra and then
 * takes one of two paths. If the container's tag asks for it, the same URL is handed to another
 * activity class in the app package and this one finishes. Otherwise the title bar is put at index
 * 0 and the web view at index 1. The back key steps through the web view's history and closes the
 * activity once there is nothing left to go back to.
 */
package com.zalravel.tzt.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.zalravel.tzt.android.ini.AppUtils;
import com.zalravel.tzt.android.widget.title.TitleBarListener;
import com.zalravel.tzt.android.widget.webview.TztWebView;
import com.zalravel.tzt.android.widget.webview.TztWebViewProgressListener;

public class Activity10061 extends BaseActivity {
	public TitleBarListener infoTitleBarListener = new TitleBarListenerImpl(this);
	private TztWebViewProgressListener progressListener = new WebProgressListener(this);
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppUtils.getLayoutId(this, "tztinfo10061"));
		url = getIntent().getStringExtra("url");
		// Views are built only while the titleBar field inherited from BaseActivity is still
		// unset.
		if (titleBar == null) {
			if (AppUtils.getViewId(this, "tztinfoview") > 0) { // 当前界面
				LinearLayout infoLayout = (LinearLayout) findViewById(AppUtils.getViewId(this, "tztinfoview"));
				// A "dealwithselfclass" tag forwards the url in a new intent and finishes this
				// activity, so nothing is added to the layout.
				if (infoLayout.getTag() != null && "dealwithselfclass".equals(infoLayout.getTag().toString())) { // 当前界面自己处理
					Intent intent = new Intent();
					intent.putExtra("url", url);
					intent.setClassName(getPackageName(), "com.zalravel.gjsckh.android.app.Activity10061");
					startActivity(intent); // 启动新的activity
					finish();
				} else {
					// Order matters: addWebView inserts at index 1, which needs the title bar
					// already sitting at index 0.
					this.addTitleBar(infoLayout);
					this.addWebView(infoLayout);
				}
			}
		}
	}

	private void addWebView(LinearLayout layout) {
		webView = new TztWebView(layout.getContext());
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 with a WRAP_CONTENT height lets the web view fill the space left below the
		// title bar.
		param.weight = 1;
		webView.setTztWebViewProgressListener(progressListener);
		webView.setLayoutParams(param);
		webView.loadUrl(url);
		layout.addView(webView, 1);
	}

	@Override
	public void addTitleBar(LinearLayout mainLayout) {
		// Overrides BaseActivity's version to use the web title bar with infoTitleBarListener, and
		// inserts at index 0 instead of appending.
		titleBar = new WebTitleBarLayout(this, mainLayout.getContext()); // 自己的View
		titleBar.setStyle(11);
		titleBar.initLayout();
		titleBar.setTitleBarListener(infoTitleBarListener);
		titleBar.setTitleBarMenuListener(titleBarMenuListener);
		float density = getApplicationContext().getResources().getDisplayMetrics().density;
		// The height is 50 dp converted to pixels, so a density of 2.0 gives 100 px.
		titleBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				(int) (50 * density)));
		showMessage(AppUtils.getString(mainLayout.getContext(), "tztapp_name"));
		mainLayout.addView(titleBar, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back goes one page back and shows the new page title; the activity finishes only
			// when there is no history. The method returns true for back and false for every other
			// key.
			if (webView.canGoBack()) {
				webView.goBack();
				showMessage(webView.getTitle());
			} else {
				this.finish();
			}
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
