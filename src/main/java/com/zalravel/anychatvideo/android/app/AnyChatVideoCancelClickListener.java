/*
 * Handles a dialog button that cancels the video screen: it calls saveMaxCount on appConfig,
 * releases the video, returns RESULT_OK with an onCancelActivity extra of true, and finishes the
 * activity.
 */
package com.zalravel.anychatvideo.android.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class AnyChatVideoCancelClickListener implements DialogInterface.OnClickListener {
	final TztAnyChatVideoActivity activity;

	AnyChatVideoCancelClickListener(TztAnyChatVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.appConfig.saveMaxCount();
		this.activity.releaseVideo();
		Intent intent = new Intent();
		intent.putExtra("onCancelActivity", true);
		this.activity.setResult(Activity.RESULT_OK, intent);
		this.activity.finish();
	}
}
