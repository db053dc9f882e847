/*
 * Dialog button listener that keeps a reference to the video activity and does nothing on click,
 * so pressing the button only closes the dialog.
 */
package com.zalravel.anychatvideo.android.app;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final TztAnyChatVideoActivity activity;

	CancelClickListener(TztAnyChatVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
	}
}
