package com.zalravel.tzt.android.app;

import android.view.View;

import com.zalravel.tzt.android.widget.title.TitleBarListener;

/**
 * Title bar of the info page: the left button steps back through the page history like the back
 * key, then closes the page.
 */
class TitleBarListenerImpl implements TitleBarListener {
	final Activity10061 activity;

	TitleBarListenerImpl(Activity10061 activity) {
		this.activity = activity;
	}

	@Override
	public void onLeftClick(View view, int position) {
		// Each tap goes back one page of web history. Only when no history is left does the button
		// close the activity.
		if (activity.webView.canGoBack()) {
			activity.webView.goBack();
			// The title is read from the WebView right after goBack is called.
			activity.showMessage(activity.webView.getTitle());
		} else {
			activity.finish();
		}
	}

	/**
	 * Tapping the title does nothing.
	 */
	@Override
	public void onCenterClick(View view, int position) {
	}

	/**
	 * The info page's title bar has no right button.
	 */
	@Override
	public void onRightClick(View view, int position) {
	}
}
