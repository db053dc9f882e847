/*
 * Carries the BinData string and original params from CertRequest24Callback onto the UI thread and
 * passes them to processCertResponse with code 24.
 */
package com.zalravel.anychatvideo.android.app;

import java.util.Map;

// 证书申请(WA0024)结果处理
class CertResult24Task implements Runnable {
    final CertRequest24Callback callback;
    private final String data;
    private final Map params;

    CertResult24Task(CertRequest24Callback outer, String data, Map params) {
        callback = outer;
        this.data = data;
        this.params = params;
    }

    @Override
    public void run() {
        callback.listener.processCertResponse(24, data, params);
    }
}
