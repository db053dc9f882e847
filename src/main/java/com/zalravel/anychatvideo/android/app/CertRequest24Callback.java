/*
 * Receives the network reply to the WA0024 request sent by requestCert. It logs each response
 * field name, then either forwards BinData to processCertResponse with code 24 on the UI thread
 * or, on an error code or transport failure, loads urlfalse.
 */
package com.zalravel.anychatvideo.android.app;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;

// 证书申请(WA0024)网络回调
class CertRequest24Callback implements TztNetWork.DealHandler {
    final CertApplyListener listener;
    private final String failUrl;
    private final Map params;

    CertRequest24Callback(CertApplyListener outer, String failUrl, Map params) {
        listener = outer;
        this.failUrl = failUrl;
        this.params = params;
    }

    @Override
    public void onResponse(Object handle, TztNetWork.Packet request, TztNetWork.Packet response) {
        // Only field names are logged, at error level under tag "DealData".
        Iterator it = response.fields.entrySet().iterator();
        while (it.hasNext()) {
            TztNetWork.Field fieldValue = (TztNetWork.Field) ((Map.Entry) it.next()).getValue();
            String key = String.valueOf(fieldValue.name);
            Log.e("DealData", key);
        }

        // A negative errorNo is failure; zero or positive forwards BinData.
        if (response.getInt("errorNo") < 0) {
            String errorMsg = response.getString("ErrorMessage");
            listener.activity.postMessage(1, 0, "", errorMsg);
            listener.activity.currentUrl = failUrl;
            listener.activity.runOnUiThread(listener.activity.reloadTask);
        } else {
            String binData = response.getString("BinData");
            // Code 24 makes processCertResponse read the begin_date, cert_dn and cert_content
            // field names.
            listener.activity.runOnUiThread(new CertResult24Task(this, binData, params));
        }

        // Runs after both response branches, but onError does not stop the progress indicator.
        if (listener.activity.webView.getTztWebViewProgressListener() != null) {
            listener.activity.webView.getTztWebViewProgressListener().StopProgress();
        }
    }

    @Override
    public void onError(Object handle, TztNetWork.Packet request, String errorMsg) {
        // onError sets certState 1010 and loads urlfalse without posting a message.
        listener.activity.certState = 1010;
        listener.activity.currentUrl = failUrl;
        listener.activity.runOnUiThread(listener.activity.reloadTask);
    }
}
