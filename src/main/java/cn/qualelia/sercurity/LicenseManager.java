/*
 * Holds one process-wide license string and compares it with the key from CallJNI.getKey(). The
 * native library is loaded when the singleton is first built.
 */
package cn.qualelia.sercurity;

import android.app.Activity;
import android.content.Context;

/**
 * 许可管理：许可证只有与本地库CallJNI.getKey()给出的密钥相同时才有效。
 * 在Activity上设置无效的许可证时，由DialogManager提示未授权。
 */
public class LicenseManager {

	private static LicenseManager instance = null;

	private Context context = null;
	private String license = null;
	private DialogManager dialogManager = null;

	private LicenseManager(Context context) {
		CallJniLoader.loadNativeLibrary(context);
	}

	/**
	 * 取单例；每次调用都换成给出的Context，许可证保留。
	 */
	public static LicenseManager getInstance(Context context) {
		if (instance == null) {
			instance = new LicenseManager(context);
		}
		instance.context = context;
		return instance;
	}

	public void setLicense(String license) {
		this.license = license;
		// A nag starts only for an unlicensed Activity context, and only once per activity: a
		// repeat call with the same activity keeps the running DialogManager.
		if (!isLicensed() && context instanceof Activity
				&& (dialogManager == null || dialogManager.activity != context)) {
			dialogManager = new DialogManager((Activity) context);
			dialogManager.start();
		}
	}

	public boolean isLicensed() {
		String key = CallJNI.getKey();
		return key != null && key.equals(license);
	}
}
