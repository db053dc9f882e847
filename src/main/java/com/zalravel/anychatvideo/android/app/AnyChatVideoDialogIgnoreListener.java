/*
 * Dialog click handler for the video activity whose onClick does nothing; the activity reference
 * it stores is never read.
 */
package com.zalravel.anychatvideo.android.app;

import android.content.DialogInterface;

class AnyChatVideoDialogIgnoreListener implements DialogInterface.OnClickListener {
	final TztAnyChatVideoActivity activity;

	AnyChatVideoDialogIgnoreListener(TztAnyChatVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
