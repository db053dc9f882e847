/*
 * Yes-button callback that hides the title bar's new-version button, opens
 * MainActivity.updateAddress in a viewing activity, and then clears the update address, sign and
 * message.
 */
package com.zalravel.anychatvideo.android.app;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalravel.tzt.android.widget.OnClickYesListener;

class MainOpenBrowserYesListener implements OnClickYesListener {
	final MainActivity activity;
	
	MainOpenBrowserYesListener(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClickYes() {
		this.activity.titleBar.rightButton.setVisibility(View.INVISIBLE);
		// Launch failures, such as a null address or no app that can view it, are printed and
		// swallowed, and the fields are cleared anyway.
		try {
			// 打开系统浏览器
			Uri uri = Uri.parse(MainActivity.updateAddress);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			this.activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		MainActivity.updateAddress = "";
		this.activity.updateSign = "";
		this.activity.updateMessage = "";
	}
}
