/*
 * Handles the balancing server's reply to the request sent by the AppConfig constructor. With a
 * non-negative errorNo, a Server value is saved as the trade host preference and the trade
 * connection is reopened at once. A ServerMR value is only saved, for the next balancing
 * connection. onError does nothing.
 */
package com.zalravel.tzt.android.base;

import TztNetWork.Packet;
import TztNetWork.DealHandler;

class ServerAddressCallback implements DealHandler {

	final AppConfig config;

	ServerAddressCallback(AppConfig appConfig) {
		config = appConfig;
	}

	@Override
	public void onResponse(Object tag, Packet request, Packet response) {
		int errorNo = response.getInt("errorNo");
		if (errorNo < 0)
			return;
		String server = response.getString("Server");
		if (errorNo >= 0 && server != null && server.length() > 0) {
			if (server != null && server.length() > 0) {
				config.setPref("tztJyHost", server);
				config.connectJyServer();
			}
		}
		String jhServer = response.getString("ServerMR");
		if (errorNo >= 0 && jhServer != null && jhServer.length() > 0) {
			if (jhServer != null && jhServer.length() > 0) {
				config.setPref("tztJHHost", jhServer);
			}
		}
	}

	@Override
	public void onError(Object tag, Packet request, String message) {

	}

};
