/*
 * Clickable text span whose type string is parsed to an int on each click. "1" clears channelId,
 * sets pageState to 4, releases the video and posts toast code 1. "3" exits with tztyuyueurl as
 * failUrl. Other numbers do nothing, and non-numeric text throws NumberFormatException.
 */
package com.zalravel.anychatvideo.android.app;

import android.text.style.ClickableSpan;
import android.view.View;

class AnyChatVideoLinkSpan extends ClickableSpan {
	final TztAnyChatVideoActivity activity;
	private String type;
	
	AnyChatVideoLinkSpan(TztAnyChatVideoActivity activity, String type){
		this.activity = activity;
		this.type = type;
	}
	
	public void onClick(View widget) {
		switch (Integer.parseInt(this.type)){
		case 1:
			this.activity.channelId = "";
			this.activity.pageState = 4;
			this.activity.releaseVideo();
			this.activity.postToast("", 1);
			break;
		case 3:
			this.activity.failUrl = this.activity.appConfig.getSystemSetting("tztyuyueurl", 1);
			this.activity.exitVideo();
			break;
		}
	}
}
