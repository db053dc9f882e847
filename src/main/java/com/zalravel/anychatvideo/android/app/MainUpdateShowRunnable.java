/*
 * Posted to the UI thread by the update check callback to make the title bar's right button
 * visible, because Android views are changed on that thread.
 */
package com.zalravel.anychatvideo.android.app;

import android.view.View;

class MainUpdateShowRunnable implements Runnable {
	final MainUpdateCheckCallback outer;
	
	MainUpdateShowRunnable(MainUpdateCheckCallback outer){
		this.outer = outer;
	}
	
	public void run() {
		this.outer.activity.titleBar.rightButton.setVisibility(View.VISIBLE);
	}
}
