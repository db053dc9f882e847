/*
 * The plain pair follows the load percentage; the Page pair follows page start and finish.
 */
package com.zalravel.tzt.android.widget.webview;

/**
 * 页面加载和网络请求的进度
 */
public interface TztWebViewProgressListener {
	public void StopProgress();

	public void StopPageProgress();

	public void StartProgress();

	public void StartPageProgress();
}
