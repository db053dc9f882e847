/*
 * Routes the base activity's title bar taps: left asks to exit, right steps the web view back.
 */
package com.zalravel.tzt.android.app;

import android.view.View;

import com.zalravel.tzt.android.widget.title.TitleBarListener;

// 标题栏按钮点击监听
class BaseTitleBarListener implements TitleBarListener {
	final BaseActivity activity;

	BaseTitleBarListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLeftClick(View view, int position) {
		// 退出
		activity.confirmExit();
	}

	/**
	 * Tapping the title does nothing.
	 */
	@Override
	public void onCenterClick(View view, int position) {
	}

	@Override
	public void onRightClick(View view, int position) {
		// 返回上一页并更新标题
		if (activity.webView != null && activity.webView.canGoBack()) {
			activity.webView.goBack();
			// Runs only when there is history, so on the first page the tap does nothing.
			activity.showMessage(activity.webView.getTitle());
		}
	}
}
