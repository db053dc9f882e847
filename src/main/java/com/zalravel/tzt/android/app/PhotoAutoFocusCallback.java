/*
 * Receives the camera's autofocus result for the self-photo screen and only logs whether focusing
 * worked, with a separate message on failure; it changes no camera or activity state.
 */
package com.zalravel.tzt.android.app;

import android.hardware.Camera;
import android.util.Log;

class PhotoAutoFocusCallback implements Camera.AutoFocusCallback {
	final TztSelfPhoto activity;

	PhotoAutoFocusCallback(TztSelfPhoto photoActivity) {
		super();
		activity = photoActivity;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (success)
			Log.i("SelfPhoto", "myAutoFocusCallback: success...");
		else
			Log.i("SelfPhoto", "myAutoFocusCallback: \u5931\u8D25\u4E86...");
	}
}
