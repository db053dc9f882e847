/*
 * Dialog button listener that ends the video session through the activity's exitVideo when its
 * mode is 0; any other mode does nothing on click.
 */
package com.zalravel.anychatvideo.android.app;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

	final TztAnyChatVideoActivity activity;

	private final int mode;

	ConfirmClickListener(TztAnyChatVideoActivity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		if (mode == 0) {
			activity.exitVideo();
		}

	}
}
