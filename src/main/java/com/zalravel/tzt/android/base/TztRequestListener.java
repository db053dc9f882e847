/*
 * Hooks into the HTTP server's request cycle. Before each request it sets device and channel
 * parameters from SystemSettings, the station from AppConfig.store and the token stored for the
 * request's tokentype, then picks the connection. After each non-null response it saves the
 * returned Token under the same tokentype, so the next request of that type carries it.
 */
package com.zalravel.tzt.android.base;

import TztNetWork.Request;
import TztNetWork.Packet;

import com.zalravel.tzt.android.widget.a.HttpRequestListener;

class TztRequestListener implements HttpRequestListener {
	
	final AppConfig config;

	TztRequestListener(AppConfig appConfig) {
		config = appConfig;
	}

	
	@Override
	public void onPrepareRequest(Request request) {
		// A runtime mobileCode set in AppConfig takes precedence over the ini mobilecode.
		if(AppConfig.mobileCode != null && AppConfig.mobileCode.length() > 0) {
			request.setParam("MobileCode", AppConfig.mobileCode);
		} else {
			request.setParam("MobileCode", config.getSystemSettings().getValue("mobilecode", 0));
		}
		request.setParam("MobileType", config.systemSettings.getValue("mobiletype", 0));
		request.setParam("cfrom", config.systemSettings.getValue("tztcfrom", 0));
		request.setParam("tfrom", config.systemSettings.getValue("tzttfrom", 0));
		request.setParam("op_station", AppConfig.store.getOpStation());
		
		String tokenStr = "";
		// tokentype 1 and 2 each have their own token; any other value uses the default token.
		switch(request.getInt("tokentype")) {
		case 1:
			tokenStr = AppConfig.tokenType1;
			break;
		case 2:
			tokenStr = AppConfig.tokenType2;
			break;
		default:
			tokenStr = AppConfig.tokenDefault;
			break;
		}
		request.setParam("Token", tokenStr);
		// Without reqlinktype, defaultLinkType is used.
		int linktype = request.getIntOrDefault("reqlinktype", AppConfig.defaultLinkType);
		request.connection = config.getConnectionByType(linktype);
	}

	@Override
	public void onResponse(Request request, Packet response) {
		if(response != null) {
			// The tokentype is read from the request, not the response, so the token is saved
			// under the type the request was sent with.
			switch(request.getInt("tokentype")) {
			case 1:
				AppConfig.tokenType1 = response.getValueOrDefault("Token", AppConfig.tokenType1);
				break;
			case 2:
				AppConfig.tokenType2 = response.getValueOrDefault("Token", AppConfig.tokenType2);
				break;
			default:
				AppConfig.tokenDefault = response.getValueOrDefault("Token", AppConfig.tokenDefault);
				break;
			}
		}
	}

	
	
};
