/*
 * Drives certificate enrollment and checking requested from the web page. onCreateP10 generates an
 * RSA key pair and a DER CSR, stores them on the shared MainActivity, and sends the CSR through
 * one of two network requests chosen by tztcerttype. The request callbacks later hand the reply
 * back on the UI thread to processCertResponse, which extracts the certificate text, imports it
 * with the stored keys and saves the certificate details under keys suffixed with the cert type.
 * onRequestCER only checks an already installed identity through CertCheckTask. The flows share
 * state on the activity (cardId, csrBase64, signKey, encryptKey, currentUrl), so onCreateP10 must
 * run before a response is processed, and most paths finish by setting currentUrl and posting
 * reloadTask.
 */
package com.zalravel.anychatvideo.android.app;

import cn.qualelia.sercurity.Base64;
import cn.qualelia.sercurity.KeyObject;
import cn.qualelia.sercurity.PKCS7INFO;
import cn.qualelia.sercurity.Pair;
import cn.qualelia.sercurity.Struct;

import com.zalravel.tzt.android.base.AppConfig;
import com.zalravel.tzt.android.widget.webview.TztWebViewCERRequestListener;

import java.util.HashMap;
import java.util.Map;

// 证书申请通用监听器，处理P10生成和证书下载
class CertApplyListener implements TztWebViewCERRequestListener {
    /**
     * Activity whose fields these flows read and write; the callbacks and tasks reach it through
     * their listener field.
     */
    MainActivity activity;

    CertApplyListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    /**
     * Validates cardId, saves the key-store password, generates the key pair and CSR, then sends
     * the request; each failure posts a message, sets currentUrl to urlfalse and reloads, while
     * the progress indicator started here is stopped by the callbacks' onResponse.
     */
    @Override
    public void onCreateP10(int requestId, String callbackJS, Map params) {
        if (activity.webView.getTztWebViewProgressListener() != null) {
            activity.webView.getTztWebViewProgressListener().StartProgress();
        }

        activity.cardId = (String) params.get("cardId");
        String failUrl = (String) params.get("urlfalse");
        String successUrl = (String) params.get("urltrue");
        String certType = (String) params.get("tztcerttype");
        // An empty or missing tztcerttype becomes "0", which selects the WA0023 request below and
        // is the suffix of every preference key built here.
        if (certType == null || certType.length() <= 0) {
            certType = "0";
        }

        String branchNo = (String) params.get("branchNo");
        String clientId = (String) params.get("clientId");
        String clientName = (String) params.get("clientName");
        String digitalPwd = (String) params.get("digitalPwd");

        // cardId is required because it becomes the CSR common name, part of the key-store
        // password and the marker used later to locate the certificate in the response.
        if (activity.cardId == null || activity.cardId.length() <= 0) {
            activity.postMessage(1, 0, "", "身份证号不能为空！");
            activity.currentUrl = failUrl;
            activity.runOnUiThread(activity.reloadTask);
            return;
        }

        // The key-store password is cardId joined to the cert type, e.g. cardId "X" with type "1"
        // gives "X_1"; processCertResponse and CertCheckTask read it back under the same key.
        activity.savePref(activity.buildKey("KeyStorePwd", certType), activity.cardId + "_" + certType);
        // The returned Pair holds a status (0 means success) and a KeyObject array whose index 0
        // becomes signKey and index 1 encryptKey.
        Pair keyResult = activity.cspProvider.generatekey(1024, Struct.KEY_TYPE.KEY_RSA);
        if (((Integer) keyResult.first).intValue() != 0) {
            activity.postMessage(1, 0, "", "生成秘钥对失败！");
            activity.currentUrl = failUrl;
            activity.runOnUiThread(activity.reloadTask);
            return;
        }

        Map csrParams = new HashMap();
        csrParams.put("commonName", activity.cardId);
        csrParams.put("emailAddress", activity.contactEmail);
        // On status 0 the second field holds the CSR bytes in DER form.
        Pair csrResult = activity.cspProvider.GenerateCSRDER(csrParams,
                ((KeyObject[]) keyResult.second)[0], ((KeyObject[]) keyResult.second)[1]);
        if (((Integer) csrResult.first).intValue() != 0) {
            activity.postMessage(1, 0, "", "生成CSR失败！");
            activity.currentUrl = failUrl;
            activity.runOnUiThread(activity.reloadTask);
            return;
        }

        // Saved before sending so processCertResponse can read it back as the PIN for
        // importIdentity.
        activity.savePref(activity.buildKey("digitalPwd", certType), digitalPwd);
        // The CSR is kept Base64-encoded in csrBase64 because both request methods send it as
        // the pkcs10 parameter.
        activity.csrBase64 = Base64.encodeToString((byte[]) csrResult.second, Base64.DEFAULT);

        // 保存密钥对，导入证书时使用
        activity.signKey = ((KeyObject[]) keyResult.second)[0];
        activity.encryptKey = ((KeyObject[]) keyResult.second)[1];

        // Type "1" goes through WA0024 via requestCert; any other value, including the "0"
        // default, goes through WA0023 via requestCsdcCert.
        if ("1".equals(certType)) {
            requestCert(requestId, callbackJS, params);
        } else {
            requestCsdcCert(requestId, callbackJS, params);
        }
    }

    /**
     * Generates nothing; it posts a CertCheckTask to the UI thread that tries to open the stored
     * identity.
     */
    @Override
    public void onRequestCER(int requestId, String callbackJS, Map params) {
        Runnable checkTask = new CertCheckTask(this, params, requestId, callbackJS);
        activity.runOnUiThread(checkTask);
    }

    // 通过WA0023提交P10申请证书
    public void requestCsdcCert(int requestId, String data, Map params) {
        String cardId = (String) params.get("cardId");
        String failUrl = (String) params.get("urlfalse");
        String successUrl = (String) params.get("urltrue");
        String certType = (String) params.get("tztcerttype");
        if (certType != null && certType.length() <= 0) {
        }

        String branchNo = (String) params.get("branchNo");
        String clientId = (String) params.get("clientId");
        String clientName = (String) params.get("clientName");
        String digitalPwd = (String) params.get("digitalPwd");

        // CertRequest23Callback keeps failUrl and this params map so processCertResponse can later
        // read urltrue, cardId and tztcerttype; csrBase64 must already be set by onCreateP10.
        TztNetWork.Request request = new TztNetWork.Request(
                activity.appConfig.getJyConnection(), 31001,
                new CertRequest23Callback(this, failUrl, params));
        request.setParam("path", "WA0023");
        request.setParam("op_station", AppConfig.store.getOpStation());
        request.setParam("branch_no", branchNo);
        request.setParam("client_id", clientId);
        request.setParam("pkcs10", activity.csrBase64);
        request.setParam("id_kind", "0");
        request.setParam("id_no", cardId);
        request.setParam("client_name", clientName);
        request.setParam("IphoneKey", hashCode() + "");
        activity.addCommonParams(request);
        request.send();
    }

    // 通过WA0024提交P10申请证书
    public void requestCert(int requestId, String data, Map params) {
        String cardId = (String) params.get("cardId");
        String failUrl = (String) params.get("urlfalse");
        String successUrl = (String) params.get("urltrue");
        String certType = (String) params.get("tztcerttype");
        if (certType != null && certType.length() <= 0) {
        }

        String branchNo = (String) params.get("branchNo");
        String clientId = (String) params.get("clientId");
        String clientName = (String) params.get("clientName");
        String idType = (String) params.get("id_kind");
        String digitalPwd = (String) params.get("digitalPwd");

        // Sends the same fields as requestCsdcCert but as WA0024, answered by
        // CertRequest24Callback, whose reply is parsed with the cert_dn family of field names.
        TztNetWork.Request request = new TztNetWork.Request(
                activity.appConfig.getJyConnection(), 31001,
                new CertRequest24Callback(this, failUrl, params));
        request.setParam("path", "WA0024");
        request.setParam("op_station", AppConfig.store.getOpStation());
        request.setParam("branch_no", branchNo);
        request.setParam("client_id", clientId);
        request.setParam("pkcs10", activity.csrBase64);
        request.setParam("id_kind", "0");
        request.setParam("id_no", cardId);
        request.setParam("client_name", clientName);
        request.setParam("IphoneKey", hashCode() + "");
        activity.addCommonParams(request);
        request.send();
    }

    // 处理证书申请应答，导入证书并保存证书信息
    public void processCertResponse(int operationType, String data, Map params) {
        // operationType 23 or 24 selects which response field names are read; data is the BinData
        // JSON string passed on by the callback.
        String failUrl = "";
        String successUrl = "";
        String certType = "";
        String cardId = "";

        // With params null every value stays empty, so preference keys are built with an empty
        // cert type and the page URLs are empty.
        if (params != null) {
            cardId = (String) params.get("cardId");
            failUrl = (String) params.get("urlfalse");
            successUrl = (String) params.get("urltrue");
            certType = (String) params.get("tztcerttype");
        }
        // The digital password saved by onCreateP10 for this cert type.
        String digitalPwd = activity.getPwdPref(activity.buildKey("digitalPwd", certType));

        // Any other operation code returns without reloading; for 23 and 24 currentUrl is cleared,
        // and each later branch sets it before the final reload.
        if (operationType == 23 || operationType == 24) {
            activity.currentUrl = "";
        } else {
            return;
        }

        String certDn = "";
        String certSn = "";
        String certContent = "";

        if (operationType == 23) {
            // WA0023应答
            String errorNoStr = activity.getJsonString(data, "error_no");
            // An error_no other than "0" posts error_info, loads urlfalse and stops before any
            // import.
            if (errorNoStr.equals("0")) {
                String beginTime = activity.getJsonString(data, "csdc_cert_start_time");
                String endTime = activity.getJsonString(data, "csdc_cert_end_time");
                certDn = activity.getJsonString(data, "csdc_cert_dn");
                certSn = activity.getJsonString(data, "csdc_cert_sn");
                certContent = activity.getJsonString(data, "csdc_p7cert");
            } else {
                String errorInfo = activity.getJsonString(data, "error_info");
                activity.postMessage(1, 0, "", errorInfo);
                activity.currentUrl = failUrl;
                activity.runOnUiThread(activity.reloadTask);
                return;
            }
        } else {
            // WA0024应答
            String errorNoStr = activity.getJsonString(data, "error_no");
            // Same check as the WA0023 branch, using the begin_date, cert_dn, cert_sn and
            // cert_content fields.
            if (errorNoStr.equals("0")) {
                String beginDate = activity.getJsonString(data, "begin_date");
                String endDate = activity.getJsonString(data, "end_date");
                certDn = activity.getJsonString(data, "cert_dn");
                certSn = activity.getJsonString(data, "cert_sn");
                certContent = activity.getJsonString(data, "cert_content");
            } else {
                String errorInfo = activity.getJsonString(data, "error_info");
                activity.postMessage(1, 0, "", errorInfo);
                activity.currentUrl = failUrl;
                activity.runOnUiThread(activity.reloadTask);
                return;
            }
        }

        // Empty or missing certificate content fails before anything is decoded.
        if (certContent == null || certContent.length() <= 0) {
            activity.postMessage(1, 0, "", "证书内容为空！");
            activity.currentUrl = failUrl;
            activity.runOnUiThread(activity.reloadTask);
            return;
        }

        String keyStorePwd = activity.getPwdPref(activity.buildKey("KeyStorePwd", certType));

        // 提取P7证书内容
        int certStart = certContent.indexOf(cardId);
        if (certStart >= 0) {
            String certBody = certContent.substring(certStart, certContent.length());
            certContent = certBody.substring(
                    certBody.indexOf("-----BEGIN CERTIFICATE-----") + "-----BEGIN CERTIFICATE-----".length(),
                    certBody.indexOf("-----END CERTIFICATE-----"));
        }

        // Line breaks and spaces are removed so the remainder decodes as one Base64 string.
        String cleanContent = certContent.replace("\r\n", "").replace("\n", "").replace(" ", "");

        try {
            // PKCS#7 parsing is tried first; status 0 means a PKCS7INFO carrying certificate data
            // was found.
            Pair p7Result = activity.cspProvider.extractPKCS7(Base64.decode(cleanContent.getBytes(), Base64.DEFAULT));
            int importResult = -1;
            // If PKCS#7 parsing failed, the decoded bytes are imported directly with the keys from
            // onCreateP10 and the two saved passwords.
            if (((Integer) p7Result.first).intValue() != 0) {
                importResult = activity.cspProvider.importIdentity(
                        Base64.decode(cleanContent.getBytes(), Base64.DEFAULT),
                        activity.signKey, activity.encryptKey, keyStorePwd, digitalPwd);
            }

            int extractResult = -1;
            // After a successful parse importResult is still -1, so this always runs then and
            // imports the certificate data taken from the PKCS#7.
            if (((Integer) p7Result.first).intValue() == 0 && importResult != 0) {
                extractResult = activity.cspProvider.importIdentity(
                        ((PKCS7INFO) p7Result.second).getCertData(),
                        activity.signKey, activity.encryptKey, keyStorePwd, digitalPwd);
            }

            // Outcomes: parse ok and import ok gives 1012; parse ok and import fails gives 1013;
            // parse fails and raw import ok gives 1012; both fail reaches the else branch with
            // 1013.
            if (((Integer) p7Result.first).intValue() == 0 || importResult == 0) {
                // State 1013 marks a failed import and 1012 a successful one.
                if (extractResult != 0 && importResult != 0) {
                    activity.certState = 1013;
                    activity.currentUrl = failUrl;
                } else {
                    // 保存证书信息
                    activity.savePref(activity.buildKey("cert_dn", certType), certDn);
                    activity.savePref(activity.buildKey("cert_sn", certType), certSn);
                    activity.savePref(activity.buildKey("usid", certType), cardId);
                    activity.savePref(activity.buildKey("digitalPwd", certType), digitalPwd);
                    activity.csrBase64 = "";

                    activity.certState = 1012;
                    activity.currentUrl = successUrl;
                    activity.handleCertResult(activity.certResultAction, "", params);
                }
            } else {
                // PKCS#7 parsing and the raw import both failed.
                activity.certState = 1013;
                activity.currentUrl = failUrl;
            }
        } catch (Exception e) {
            activity.postMessage(1, 0, "", "证书内容异常！");
            activity.currentUrl = failUrl;
        }

        // Loads whichever currentUrl the branches above chose.
        activity.runOnUiThread(activity.reloadTask);
    }
}
