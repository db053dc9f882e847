/*
 * Owns the location client and the GPS listener that GpsLocationListener uses to stop updates. The
 * listener is built in the constructor and the client in onCreate, where the listener is
 * registered but the client is not started. The vibrator and vibrateListener fields are not set
 * here.
 */
package com.zalravel.tzt.android.base;

import android.app.Application;
import android.os.Vibrator;

import com.baidu.location.LocationClient;

public class MainApplication extends Application {
	public LocationClient locClient;
	public GpsLocationListener locListener;
	public VibrateLocationListener vibrateListener;
	public Vibrator vibrator;
	public static String locTag = "LocTestDemo";
	private static MainApplication instance;

	public MainApplication() {
		locClient = null;
		vibrateListener = null;
		locListener = new GpsLocationListener(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		locClient = new LocationClient(this);
		locClient.registerLocationListener(locListener);
	}

}
