package com.zalravel.tzt.android.app;

/**
 * What BaseActivity posts to its handler: type picks the action (see BaseMessageHandler), step is
 * handed back to onTask or used as the toast duration.
 */
public class DialogTask {
	/**
	 * The page whose handler runs the task. A queued task holds a reference to it, so the page
	 * stays in memory until the task has run.
	 */
	public BaseActivity activity;
	public int type;
	public int step;
	public String title;
	public String msg;

	/**
	 * All fields are stored as given. Nothing is checked or copied.
	 */
	public DialogTask(BaseActivity activity, int type, int step, String title, String msg) {
		this.activity = activity;
		this.type = type;
		this.step = step;
		this.title = title;
		this.msg = msg;
	}
}
