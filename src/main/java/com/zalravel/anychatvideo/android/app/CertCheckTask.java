/*
 * Checks, on the UI thread where onRequestCER posts it, whether a stored identity opens with the
 * saved key-store password and a PIN. On success it sets currentUrl to urltrue and hands off to
 * handleCertResult; otherwise it loads urlfalse through reloadTask.
 */
package com.zalravel.anychatvideo.android.app;

import cn.qualelia.sercurity.Pair;

import java.util.Map;

// 检查本地证书是否可用
class CertCheckTask implements Runnable {
    final CertApplyListener listener;
    private final Map params;
    private final int requestId;
    private final String callbackJS;

    CertCheckTask(CertApplyListener outer, Map params, int requestId, String callbackJS) {
        listener = outer;
        this.params = params;
        this.requestId = requestId;
        this.callbackJS = callbackJS;
    }

    @Override
    public void run() {
        // cardId is copied onto the activity even when null, so later flows see the id of this
        // check.
        String cardId = (String) params.get("cardId");
        listener.activity.cardId = cardId;
        String certType = (String) params.get("tztcerttype");
        if (certType == null || certType.length() <= 0) {
            certType = "0";
        }
        String failUrl = (String) params.get("urlfalse");
        String successUrl = (String) params.get("urltrue");
        String digitalPwd = (String) params.get("digitalPwd");

        String keyStorePwd = listener.activity.getPwdPref(listener.activity.buildKey("KeyStorePwd", certType));
        // A PIN supplied by the page wins; when it is null or empty, the digitalPwd saved by
        // enrollment for this cert type is used.
        String pin = digitalPwd;
        if (digitalPwd == null || digitalPwd.length() <= 0) {
            pin = listener.activity.getPwdPref(listener.activity.buildKey("digitalPwd", certType));
        }

        // Status 0 means the identity opened with these passwords.
        Pair identityResult = listener.activity.cspProvider.getIdentityObj(keyStorePwd, pin);
        if (((Integer) identityResult.first).intValue() == 0) {
            // 证书可用，跳转成功页面
            listener.activity.currentUrl = successUrl;
            // This branch posts no reloadTask itself; loading the page is left to
            // handleCertResult.
            listener.activity.handleCertResult(requestId, callbackJS, params);
        } else {
            // 证书不可用，跳转失败页面
            listener.activity.currentUrl = failUrl;
            listener.activity.runOnUiThread(listener.activity.reloadTask);
        }
    }
}
