/*
 * Handles the title-bar menu: left does nothing, center re-posts the stored update message when
 * updateAddress is non-empty, and right steps back in the web view only if it exists and has
 * history.
 */
package com.zalravel.anychatvideo.android.app;

import android.view.View;

// 标题栏菜单按钮监听
class TitleMenuListener implements com.zalravel.tzt.android.widget.title.TitleBarMenuListener {
    MainActivity activity;

    TitleMenuListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onLeftClick(View view, int position) {
    }

    @Override
    public void onCenterClick(View view, int position) {
        // 有待处理内容时重新发送消息
        if (MainActivity.updateAddress != null && MainActivity.updateAddress.length() > 0) {
            // updateSign must hold a decimal integer; Integer.parseInt throws
            // NumberFormatException otherwise, including for null.
            activity.postMessage(2,
                    Integer.parseInt(activity.updateSign),
                    "", activity.updateMessage);
        }
    }

    @Override
    public void onRightClick(View view, int position) {
        // 返回上一页
        if (activity.webView == null || !activity.webView.canGoBack()) {
            return;
        }
        activity.webView.goBack();
    }
}
