package com.zalravel.tzt.android.widget.url;

import com.zalravel.tzt.android.base.AppConfig;

/**
 * Addresses of the app's pages.
 */
public class UrlConfig {

	/**
	 * The start page's URL (tztinitadvurl), lower-cased.
	 */
	public static String getHomeUrl() {
		// The whole URL, path and query included, is lower-cased.
		return AppConfig.getInstance().getSystemSetting("tztinitadvurl", 1).toLowerCase();
	}
}
