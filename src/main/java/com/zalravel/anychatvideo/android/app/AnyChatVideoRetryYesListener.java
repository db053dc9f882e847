/*
 * Yes-button callback for the retry prompt that calls exitVideo only when it was built with mode
 * 0; in any other mode a press does nothing.
 */
package com.zalravel.anychatvideo.android.app;

import com.zalravel.tzt.android.widget.OnClickYesListener;

class AnyChatVideoRetryYesListener implements OnClickYesListener {
	final TztAnyChatVideoActivity activity;
	private final int mode;
	
	AnyChatVideoRetryYesListener(TztAnyChatVideoActivity activity, int mode){
		this.activity = activity;
		this.mode = mode;
	}
	
	@Override
	public void onClickYes() {
		if (this.mode == 0){
			this.activity.exitVideo();
		}
	}
}
