package com.zalravel.tzt.android.base;

/**
 * Vibrates for one second on each callback; app must be set before that or the call fails.
 */
public class VibrateLocationListener extends com.baidu.location.d {

	MainApplication app;
	
	@Override
	public void a(com.baidu.location.a_2 location, float distance) {
		app.vibrator.vibrate(1000L);
	}

	
}
