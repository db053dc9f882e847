package com.zalravel.tzt.android.util.ini;

import java.util.HashMap;

/**
 * The sections of tzt_SystermSetting_kh.ini that AppConfig fills; keys are upper-cased as
 * IniParser stores them.
 */
public class SystemSettings {
	public HashMap<String, String> systemSetting;
	public HashMap<String, String> gridOrList;
	public HashMap<String, String> toolbarMenuFundTrade;
	public HashMap<String, String> toolbarMenuOther;
	public HashMap<String, String> toolbarMenuMore;
	public HashMap<String, String> toolbarMenuRzrqTrade;
	public HashMap<String, String> toolbarMenuStockTrade;
	public HashMap<String, String> trendOrTech;
	public HashMap<String, String> hrefUrl;
	public HashMap<String, String> toolbarMenuFutures;

	/**
	 * index 1 reads [sys_hrefurl], any other index [systemsetting]; a missing key gives "".
	 */
	public String getValue(String key, int index) {
		// A section not yet filled is null and reads as empty.
		HashMap<String, String> section = (index == 1 ? hrefUrl : systemSetting);
		// Keys are upper-cased here, so the case of the caller's key does not matter.
		String value = (section == null ? null : section.get(key.toUpperCase()));
		return value == null ? "" : value;
	}
}
