/*
 * Dialog click handler for leaving the main activity. When MainActivity reports a non-empty update
 * URL, it starts an activity with that URL as data and the app stays open. Otherwise it calls
 * saveMaxCount and finishes. It also kills the whole process when fromIntent holds text.
 */
package com.zalravel.anychatvideo.android.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

class MainExitDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	MainExitDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (MainActivity.getUpdateUrl() != null && MainActivity.getUpdateUrl().length() > 0) {
			Intent intent = new Intent();
            intent.setData(Uri.parse(MainActivity.getUpdateUrl()));
			this.activity.startActivity(intent);
		} else {
			this.activity.appConfig.saveMaxCount();
			this.activity.finish();
			if (this.activity.fromIntent != null && this.activity.fromIntent.length() > 0) {
				Process.killProcess(Process.myPid());
			}
		}
	}
}
