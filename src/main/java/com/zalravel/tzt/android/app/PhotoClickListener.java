/*
 * Passes any click on the view it is attached to straight to the photo activity's takePhoto,
 * whichever view fired it.
 */
package com.zalravel.tzt.android.app;

import android.view.View;

class PhotoClickListener implements View.OnClickListener {
	final TztSelfPhoto activity;

	PhotoClickListener(TztSelfPhoto photoActivity) {
		super();
		activity = photoActivity;
	}

	@Override
	public void onClick(View view) {
		activity.takePhoto();
	}
}
