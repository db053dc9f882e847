package com.zalravel.tzt.android.ini;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Resource lookups by name, number parsing, asset reading and text splitting.
 */
public class AppUtils {

	public static int getResId(Context context, String name, String type) {
		// Gives 0 when the app's package has no resource of that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getViewId(Context context, String name) {
		return getResId(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return getResId(context, name, "layout");
	}

	// 图片资源
	public static int getResId(Context context, String name) {
		return getResId(context, name, "drawable");
	}

	public static int getColor(Context context, String name) {
		return context.getResources().getColor(getResId(context, name, "color"));
	}

	public static String getString(Context context, String name) {
		return context.getString(getResId(context, name, "string"));
	}

	public static int dip2px(Context context, float dip) {
		// Rounds to the nearest pixel. For example, 3dip at density 1.5 gives (int)(4.5 + 0.5) =
		// 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Bad or missing input gives 0.
	 */
	public static int parseInt(String text) {
		try {
			// Surrounding spaces are ignored. Null text throws inside the try, so it also gives 0.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The bytes of an asset file, or null when it can't be read.
	 */
	public static byte[] readFile(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The loop stops at the end of the stream, where read returns -1.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Adds to parts each piece of text between separators, empty pieces included.
	 */
	public static void split(String text, String separator, ArrayList<String> parts) {
		int start = 0;
		for (int pos; (pos = text.indexOf(separator, start)) >= 0; start = pos + separator.length()) {
			parts.add(text.substring(start, pos));
		}
		// The piece after the last separator is always added. "a,,b" gives a, "", b, and text with
		// no separator gives itself.
		parts.add(text.substring(start));
	}
}
