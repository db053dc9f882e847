package com.zalravel.tzt.android.widget.webview;

import java.util.Map;

/**
 * 页面查询证书信息和签名，结果交给页面的回调函数
 */
public interface TztWebViewRequestListener {
	public String getCertDN(String accountNo);

	public String getCertSN(String accountNo);

	public String getSignature(String concatString, String certDN);

	public Map getSignatureAddParam(String certName);

	public String getLocalData(String key);
}
