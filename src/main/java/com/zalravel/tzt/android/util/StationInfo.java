/*
 * Works out the device's IPv4 address and op_station text once when built; init repeats this, and
 * the getters return the last values.
 */
package com.zalravel.tzt.android.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's op_station text and IP address, sent with each request.
 */
public class StationInfo {
	Context context;
	String clientIp = "";
	String opStation = "";

	public StationInfo(Context context) {
		this.context = context;
		init();
	}

	/**
	 * Reads the device's address and identity again.
	 */
	public void init() {
		// Cleared so a repeated init can pick a new address.
		clientIp = "";
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Only the first non-loopback IPv4 address found is kept.
					if (clientIp.length() <= 0 && !address.isLoopbackAddress() && address instanceof Inet4Address) {
						clientIp = address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// With no address and no ANDROID_ID this gives "IP=;MODEL=<model>;DEVICEID=".
		opStation = "IP=" + clientIp + ";MODEL=" + Build.MODEL + ";DEVICEID=" + (deviceId == null ? "" : deviceId);
	}

	public String getOpStation() {
		return opStation;
	}

	public String getClientIp() {
		return clientIp;
	}
}
