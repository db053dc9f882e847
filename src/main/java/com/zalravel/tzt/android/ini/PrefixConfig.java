package com.zalravel.tzt.android.ini;

/**
 * The prefix the caller hands MainActivity in its "PreFix" extra.
 */
public class PrefixConfig {
	/**
	 * Empty until setPrefix is called. setPrefix stores its value as given.
	 */
	public static String prefix = "";

	public static void setPrefix(String value) {
		prefix = value;
	}
}
