/*
 * Derives a password string in native code from the device's ANDROID_ID and telephony device ID,
 * both read through Android system services.
 */
package cn.qualelia.sercurity;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class CallJNI {
	
	public native static String  getKey();
	public native static String  countpass(Object obj);
	
	/**
	 * 根据设备的ANDROID_ID和设备号计算口令。
	 */
	public static String  getKeyStorePassword(Context context){
		TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// String concatenation turns a null ANDROID_ID or device ID into the text "null" instead
		// of failing, and that text is then passed to countpass.
		String pass = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)+mTelephonyMgr.getDeviceId();
		return countpass(pass);
	}
}
