/*
 * Handles title-bar taps for MainActivity: left asks to exit, center does nothing, and right goes
 * back in the web view only when it has history, then shows the page title.
 */
package com.zalravel.anychatvideo.android.app;

import android.view.View;

// 标题栏按钮点击监听
class TitleClickListener implements com.zalravel.tzt.android.widget.title.TitleBarListener {
    MainActivity activity;

    TitleClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onLeftClick(View view, int position) {
        // 退出
        activity.confirmExit();
    }

    @Override
    public void onCenterClick(View view, int position) {
    }

    @Override
    public void onRightClick(View view, int position) {
        // 返回上一页并更新标题
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
            activity.showMessage(activity.webView.getTitle());
        }
    }
}
