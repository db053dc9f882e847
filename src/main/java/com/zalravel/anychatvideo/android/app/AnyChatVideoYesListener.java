/*
 * Yes-button callback that cancels the video screen with the same steps as the cancel dialog
 * handler: it calls saveMaxCount, releases the video, then finishes with RESULT_OK and an
 * onCancelActivity extra of true.
 */
package com.zalravel.anychatvideo.android.app;

import android.app.Activity;
import android.content.Intent;

import com.zalravel.tzt.android.widget.OnClickYesListener;

class AnyChatVideoYesListener implements OnClickYesListener {
	final TztAnyChatVideoActivity activity;

	AnyChatVideoYesListener(TztAnyChatVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClickYes() {
		this.activity.appConfig.saveMaxCount();
		this.activity.releaseVideo();
		Intent intent = new Intent();
		intent.putExtra("onCancelActivity", true);
		this.activity.setResult(Activity.RESULT_OK, intent);
		this.activity.finish();
	}
}
