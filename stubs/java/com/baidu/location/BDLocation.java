// Stand-in for the Baidu location SDK (not to be had): a located position.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;

	public BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	// 纬度
	public double getLatitude() {
		return latitude;
	}

	// 经度
	public double getLongitude() {
		return longitude;
	}
}
