/*
 * Shared runnable that the certificate, splash and check flows post after choosing
 * activity.currentUrl; it reads currentUrl when it runs, so the last value set is what loads.
 */
package com.zalravel.anychatvideo.android.app;

// 关闭当前页面并加载currentUrl
class WebViewReloadTask implements Runnable {
    MainActivity activity;

    WebViewReloadTask(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void run() {
        activity.webView.closeCurrWebView();
        activity.webView.loadUrl(activity.currentUrl);
    }
}
