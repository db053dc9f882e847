package com.zalravel.tzt.android.app;

/**
 * A message posted by TztVideoBaseActivity.postToast: type is the task the page runs, text its
 * status text.
 */
public class TztMessage {
	/**
	 * Also passed to onTask separately as the task id.
	 */
	public int type;
	public String text;

	public TztMessage(int type, String text) {
		this.type = type;
		this.text = text;
	}
}
