/*
 * Timer task that checks the video screen once per tick, passing the mode it was built with to
 * checkVideoStatus.
 */
package com.zalravel.anychatvideo.android.app;

import java.util.TimerTask;

/**视频状态检查任务
 */   
class AnyChatVideoCountdownTask extends TimerTask {
	final TztAnyChatVideoActivity activity;
	private final int mode;
	
	AnyChatVideoCountdownTask(TztAnyChatVideoActivity activity, int mode){
		this.activity = activity;
		this.mode = mode;
	}
	
	public void run() {
		// With no handler left, the shared static checkTimer is cancelled so later ticks stop.
		if (this.activity.handler == null) {
			if (TztAnyChatVideoActivity.checkTimer != null) {
				TztAnyChatVideoActivity.checkTimer.cancel();
			}
		} else if (this.activity.videoOpened) {
			this.activity.checkVideoStatus(this.mode);
		} else {
			// Video not open yet: posts an empty toast with code 3 instead of checking.
			this.activity.postToast("", 3);
		}
	}
}
