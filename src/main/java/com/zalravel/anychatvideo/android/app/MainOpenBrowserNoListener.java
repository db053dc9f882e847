/*
 * No-button callback for the open-browser prompt that does nothing, so the update fields stay set.
 */
package com.zalravel.anychatvideo.android.app;

import com.zalravel.tzt.android.widget.OnClickNoListener;

class MainOpenBrowserNoListener implements OnClickNoListener {
	final MainActivity activity;
	
	MainOpenBrowserNoListener(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClickNo() {
		
	}
}
