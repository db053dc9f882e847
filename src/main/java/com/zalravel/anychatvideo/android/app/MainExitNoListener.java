/*
 * No-button callback for the exit prompt that takes no action, so the main activity stays open.
 */
package com.zalravel.anychatvideo.android.app;

import com.zalravel.tzt.android.widget.OnClickNoListener;

class MainExitNoListener implements OnClickNoListener {
	final MainActivity activity;
	
	MainExitNoListener(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClickNo() {
		
	}
}
