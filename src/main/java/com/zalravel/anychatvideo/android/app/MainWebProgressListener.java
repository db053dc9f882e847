/*
 * Links web view progress events to the title bar. Both start events show its progress indicator.
 * Both stop events hide it and show an empty message, and any exception from those calls is
 * swallowed.
 */
package com.zalravel.anychatvideo.android.app;

import com.zalravel.tzt.android.widget.webview.TztWebViewProgressListener;

class MainWebProgressListener implements TztWebViewProgressListener {
	final MainActivity activity;
	
	MainWebProgressListener(MainActivity activity){
		this.activity = activity;
	}
	
	public void StopProgress() {
		try{
			this.activity.titleBar.hideProgress();
			this.activity.showMessage("");
		} catch (Exception e) {
		}
	}
	
	public void StopPageProgress() {
		try{
			this.activity.titleBar.hideProgress();
			this.activity.showMessage("");
		} catch (Exception e) {
		}
	}
	
	public void StartProgress() {
		this.activity.titleBar.showProgress();
	}
	
	public void StartPageProgress() {
		this.activity.titleBar.showProgress();
	}
}
