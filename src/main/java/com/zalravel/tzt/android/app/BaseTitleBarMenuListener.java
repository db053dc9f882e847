/*
 * Handles the title bar menu: the center item reposts the activity's current dialog task, and the
 * right item goes back in the web view.
 */
package com.zalravel.tzt.android.app;

import android.view.View;

import com.zalravel.tzt.android.widget.title.TitleBarMenuListener;

// 标题栏菜单按钮监听
class BaseTitleBarMenuListener implements TitleBarMenuListener {
	final BaseActivity activity;

	BaseTitleBarMenuListener(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * The menu has no left item.
	 */
	@Override
	public void onLeftClick(View view, int position) {
	}

	@Override
	public void onCenterClick(View view, int position) {
		// 有待处理内容时重新发送消息
		DialogTask task = activity.dialogTask;
		if (task != null) {
			// Reposts the current task's type, step, title and message unchanged; with no task the
			// tap does nothing.
			activity.postMessage(task.type, task.step, task.title, task.msg);
		}
	}

	@Override
	public void onRightClick(View view, int position) {
		// 返回上一页
		if (activity.webView != null && activity.webView.canGoBack()) {
			activity.webView.goBack();
		}
	}
}
