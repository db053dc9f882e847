/*
 * Supplies certificate data to the web view. cert_dn and cert_sn are read from stored preferences
 * under keys built from the field name and certType. Signatures come from the contractSignatures
 * cache filled by MainLoadSignaturesTask, with signing on demand as the fallback.
 */
package com.zalravel.anychatvideo.android.app;

import com.zalravel.tzt.android.widget.webview.TztWebViewRequestListener;

import java.util.HashMap;
import java.util.Map;

class MainWebRequestListener implements TztWebViewRequestListener {
	final MainActivity activity;
	
	MainWebRequestListener(MainActivity activity){
		this.activity = activity;
	}

	public String getCertDN(String certType) {
		return this.activity.getPwdPref(this.activity.buildKey("cert_dn", certType));
	}
	
	public String getCertSN(String certType) {
		return this.activity.getPwdPref(this.activity.buildKey("cert_sn", certType));
	}
	
	public String getSignature(String concatString, String certType) {
		// Cache keys are econtract_md5 texts, so only a concatString equal to one of them hits; a
		// key stored with a null value also returns null here.
		if (this.activity.contractSignatures.containsKey(concatString)) {
			return (String) this.activity.contractSignatures.get(concatString);
		}
		
		return this.activity.getSignInfo(concatString, certType);
	}

	public Map getSignatureAddParam(String certType) {
		String certDN = this.activity.buildKey("cert_dn", certType);
		certDN = this.activity.getPwdPref(certDN);
		
		String certSN = this.activity.buildKey("cert_sn", certType);
		certSN = this.activity.getPwdPref(certSN);
		
		Map<String,String> data = new HashMap<String,String>();
		data.put("cert_dn", certDN);
		data.put("cert_sn", certSN);
		
		return data;
	}
	
	/**
	 * Always returns null, so the page gets no local values.
	 */
	public String getLocalData(String key) {
		return null;
	}
}
