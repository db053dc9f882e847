/*
 * Handles the contract list reply. Every field is logged. A negative errorNo runs reloadTask on
 * the UI thread. Otherwise the BinData text goes to a MainLoadSignaturesTask posted to the UI
 * thread, which signs the contracts and then runs reloadTask itself.
 */
package com.zalravel.anychatvideo.android.app;

import android.util.Log;

import java.util.Map;
import java.util.Set;

/**
 * certType selects the certificate that signs each contract.
 */
class MainUpdateCallback implements TztNetWork.DealHandler {
	final MainActivity activity;
	private final String certType;
	
	MainUpdateCallback(MainActivity activity, String certType){
		this.activity = activity;
		this.certType = certType;
	}
	
	@Override
	public void onResponse(Object tag, TztNetWork.Packet request, TztNetWork.Packet response){
		for (Map.Entry entry : (Set<Map.Entry>) response.fields.entrySet()) {
			TztNetWork.Field field = (TztNetWork.Field) entry.getValue();
			Log.e("DealData", field.name + "=" + new String(field.value));
		}
		if (response.getInt("errorNo") < 0) {
			this.activity.runOnUiThread(this.activity.reloadTask);
		} else {
			final String binData = response.getString("BinData");
			this.activity.runOnUiThread(new MainLoadSignaturesTask(this, binData, this.certType));
		}
	}
	
	@Override
	public void onError(Object tag, TztNetWork.Packet request, String error){
		// A transport error runs reloadTask without any signing, just like a negative errorNo.
		this.activity.runOnUiThread(this.activity.reloadTask);
	}
};
