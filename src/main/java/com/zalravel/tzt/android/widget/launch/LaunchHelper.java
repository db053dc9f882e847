package com.zalravel.tzt.android.widget.launch;

import android.content.Context;

/**
 * Records in the preferences whether the start (splash) has been run through.
 */
public class LaunchHelper {

	public static void setLaunched(Context context, boolean launched) {
		// commit writes synchronously, so the flag is stored before this returns.
		context.getSharedPreferences("tztlaunch", Context.MODE_PRIVATE).edit()
				.putBoolean("launched", launched).commit();
	}
}
