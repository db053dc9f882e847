/*
 * Yes-button form of the exit handler with the same steps: a non-empty update URL is opened and
 * nothing else happens; otherwise saveMaxCount runs, the activity finishes, and the process is
 * killed when fromIntent is non-empty.
 */
package com.zalravel.anychatvideo.android.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import com.zalravel.tzt.android.widget.OnClickYesListener;

class MainExitYesListener implements OnClickYesListener {
	final MainActivity activity;

	MainExitYesListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClickYes() {
		// A null and an empty update URL are treated alike, and both lead to the exit path.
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
