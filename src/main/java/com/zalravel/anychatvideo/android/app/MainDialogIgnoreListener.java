/*
 * Dialog click handler for the main activity whose onClick does nothing; the stored activity is
 * never used.
 */
package com.zalravel.anychatvideo.android.app;

import android.content.DialogInterface;

class MainDialogIgnoreListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	MainDialogIgnoreListener(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
