package com.zalravel.tzt.android.base;

import android.util.Log;

/**
 * Records the first non-null location, then unregisters itself and stops the client, so the
 * coordinates are taken once.
 */
public class GpsLocationListener implements com.baidu.location.c {
	final MainApplication app;
	
	public GpsLocationListener(MainApplication application) {
		app = application;
	}
	
	@Override
	public void a(com.baidu.location.a_2 location) {
		if(location != null) {
			// gpsX takes b() and gpsY takes a(), both stored as strings.
			AppConfig.gpsX = (new StringBuilder()).append(location.b()).toString();
			AppConfig.gpsY = (new StringBuilder()).append(location.a()).toString();
			Log.e("GPS", (new StringBuilder("m_nGPSX=")).append(AppConfig.gpsX).append(";m_nGPSY=").append(AppConfig.gpsY).toString());
			app.locClient.c(app.locListener);
			app.locClient.b();
		}
	}
	
	@Override
	public void b(com.baidu.location.a_2 location)
	{
		
	}
	
}
