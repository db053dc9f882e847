/*
 * Carries the BinData string and original params from CertRequest23Callback onto the UI thread and
 * passes them to processCertResponse with code 23.
 */
package com.zalravel.anychatvideo.android.app;

import java.util.Map;

// 证书申请(WA0023)结果处理
class CertResult23Task implements Runnable {
    final CertRequest23Callback callback;
    private final String data;
    private final Map params;

    CertResult23Task(CertRequest23Callback outer, String data, Map params) {
        callback = outer;
        this.data = data;
        this.params = params;
    }

    @Override
    public void run() {
        callback.listener.processCertResponse(23, data, params);
    }
}
