/*
 * Runnable that shows a short toast through the callback's activity and skips a null message;
 * VideoApplyCallback posts it with runOnUiThread.
 */
package com.zalravel.anychatvideo.android.app;

import android.widget.Toast;

class ShowMessageRunnable implements Runnable {

	final VideoApplyCallback callback;

	private final String message;

	ShowMessageRunnable(VideoApplyCallback callback, String message) {
		this.callback = callback;
		this.message = message;
	}

	@Override
	public void run() {
		if (null != message) {
			callback.activity.postToast(message, Toast.LENGTH_SHORT);
		}
	}
}
