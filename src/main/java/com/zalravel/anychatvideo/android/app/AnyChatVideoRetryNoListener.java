/*
 * No-button callback for the retry prompt that takes no action; it only stores the activity.
 */
package com.zalravel.anychatvideo.android.app;

import com.zalravel.tzt.android.widget.OnClickNoListener;

class AnyChatVideoRetryNoListener implements OnClickNoListener {
	final TztAnyChatVideoActivity activity;
	
	AnyChatVideoRetryNoListener(TztAnyChatVideoActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClickNo() {
	}
}
