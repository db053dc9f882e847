/*
 * Stores the first non-null location fix in AppConfig's static fields for other code to read. It
 * then unregisters this listener from the application's client and stops the client, so it records
 * one fix and ends the updates. POI callbacks are ignored.
 */
package com.zalravel.tzt.android.base;

import android.util.Log;

public class GpsLocationListener implements com.baidu.location.BDLocationListener {
	final MainApplication app;
	
	public GpsLocationListener(MainApplication application) {
		app = application;
	}
	
	@Override
	public void onReceiveLocation(com.baidu.location.BDLocation location) {
		if(location != null) {
			// gpsX takes the longitude and gpsY the latitude, both stored as strings.
			AppConfig.gpsX = String.valueOf(location.getLongitude());
			AppConfig.gpsY = String.valueOf(location.getLatitude());
			Log.e("GPS", "m_nGPSX=" + AppConfig.gpsX + ";m_nGPSY=" + AppConfig.gpsY);
			app.locClient.unRegisterLocationListener(app.locListener);
			app.locClient.stop();
		}
	}
	
	@Override
	public void onReceivePoi(com.baidu.location.BDLocation location)
	{
		
	}
	
}
