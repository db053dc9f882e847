/*
 * dealUrl passes each return value to answer, so Strings reach the page quoted and Maps reach it
 * as JSON objects.
 */
package com.zalravel.tzt.android.widget.webview;

import java.util.Map;

/**
 * 页面查询证书信息和签名，结果交给页面的回调函数
 */
public interface TztWebViewRequestListener {
	public String getCertDN(String certType);

	public String getCertSN(String certType);

	public String getSignature(String concatString, String certType);

	public Map getSignatureAddParam(String certType);

	public String getLocalData(String key);
}
