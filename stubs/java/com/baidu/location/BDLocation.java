// Stand-in for the Baidu location SDK (not to be had): a located position.
package com.baidu.location;

public class a_2 {
	private final double latitude;
	private final double longitude;

	public a_2(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	// 纬度
	public double a() {
		return latitude;
	}

	// 经度
	public double b() {
		return longitude;
	}
}
