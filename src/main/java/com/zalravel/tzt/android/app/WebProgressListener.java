package com.zalravel.tzt.android.app;

import com.zalravel.tzt.android.widget.webview.TztWebViewProgressListener;

/**
 * Shows the title bar's progress while the info page loads; once loaded the title shows the
 * page's title.
 */
class WebProgressListener implements TztWebViewProgressListener {
	final Activity10061 activity;

	WebProgressListener(Activity10061 activity) {
		this.activity = activity;
	}

	public void StopProgress() {
		// Any exception is ignored, so stopping the progress never fails the caller.
		try {
			this.activity.titleBar.hideProgress();
			this.activity.showMessage("");
		} catch (Exception e) {
		}
	}

	/**
	 * Whole-page loads and other loads drive the same spinner.
	 */
	public void StopPageProgress() {
		StopProgress();
	}

	public void StartProgress() {
		this.activity.titleBar.showProgress();
	}

	public void StartPageProgress() {
		StartProgress();
	}
}
