/*
 * Turns the BinData JSON of a contract list reply into a map from each econtract_md5 value to its
 * signature, made with certType. After the parse, whether it succeeds or not, it queues the main
 * activity's reloadTask. The progress indicator is started inside the loop and stopped only after
 * every contract has been signed.
 */
package com.zalravel.anychatvideo.android.app;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on the UI thread. Signs each contract's "econtract_md5" and caches the results in
 * contractSignatures.
 */
class MainLoadSignaturesTask implements Runnable {
	final MainUpdateCallback outer;
	private final String binData;
	private final String certType;
	
	MainLoadSignaturesTask(MainUpdateCallback outer, String binData, String certType){
		this.outer = outer;
		this.binData = binData;
		this.certType = certType;
	}
	
	@Override
	public void run() {
		String error_no = this.outer.activity.getJsonString(this.binData, "error_no");
		
		// Any error_no other than "0" skips signing and goes straight to the reload.
		if (error_no.equals("0")) {
			try {
				Map<String, String> signatures = new HashMap<String, String>();
				JSONObject json = new JSONObject(this.binData);
				JSONArray resultList = json.getJSONArray("resultList");
				for(int i=0;i<resultList.length();i++){
					// StartProgress is called once per contract, while StopProgress below is
					// called once and only when the loop finishes without a JSONException.
					if (this.outer.activity.webView.getTztWebViewProgressListener() != null) {
						this.outer.activity.webView.getTztWebViewProgressListener().StartProgress();
					}
				    // opt returns a plain Object, and the cast expects each entry to be a JSON
				    // object; a missing econtract_md5 throws JSONException and stops the whole
				    // batch.
				    JSONObject contract=(JSONObject) resultList.opt(i);
				    String econtract = contract.getString("econtract_md5");
				    String signature = this.outer.activity.getSignInfo(econtract, this.certType);
				    // When econtract_md5 values repeat, the signature made last is the one kept.
				    signatures.put(econtract, signature);
				}
				// contractSignatures is replaced only after every item parses; a JSONException leaves the
				// previous map in place.
				this.outer.activity.contractSignatures = signatures;
				
				if (this.outer.activity.webView.getTztWebViewProgressListener() != null) {
					this.outer.activity.webView.getTztWebViewProgressListener().StopProgress();
				}
			} catch (JSONException e) {
			}
		}
		
		// Reached whether signing was skipped, completed or stopped by a JSONException.
		this.outer.activity.runOnUiThread(this.outer.activity.reloadTask);
	}
}
