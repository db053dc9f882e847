/*
 * Vibrates the application's vibrator for one second on each location notify event.
 */
package com.zalravel.tzt.android.base;

public class VibrateLocationListener extends com.baidu.location.BDNotifyListener {

	MainApplication app;
	
	@Override
	public void onNotify(com.baidu.location.BDLocation location, float distance) {
		app.vibrator.vibrate(1000L);
	}

	
}
