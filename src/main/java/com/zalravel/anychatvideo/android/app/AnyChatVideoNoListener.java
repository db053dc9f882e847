/*
 * No-button callback for the video activity that takes no action; it only keeps the activity
 * reference.
 */
package com.zalravel.anychatvideo.android.app;

import com.zalravel.tzt.android.widget.OnClickNoListener;

class AnyChatVideoNoListener implements OnClickNoListener {
	final TztAnyChatVideoActivity activity;

	AnyChatVideoNoListener(TztAnyChatVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClickNo() {
	}
}
