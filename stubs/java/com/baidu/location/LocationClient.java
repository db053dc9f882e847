// Stand-in for the Baidu location SDK (not to be had): the location client. It reports the
// device's last known location, from LocationManager, to each listener when it is registered.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;

public class LocationClient {
	private final Context context;
	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		this.context = context;
	}

	// 注册监听并报告最后已知位置
	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getProviders(false)) {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null) {
				listener.onReceiveLocation(new BDLocation(last.getLatitude(), last.getLongitude()));
				return;
			}
		}
	}

	// 注销监听
	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	// 停止定位
	public void stop() {
		listeners.clear();
	}
}
