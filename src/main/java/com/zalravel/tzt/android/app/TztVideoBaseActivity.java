package com.zalravel.tzt.android.app;

/**
 * Base of the video witness page. postToast hands its text and type to onTask on the UI thread;
 * handler is set to null once the page is destroyed, which tells the timers to stop.
 */
public abstract class TztVideoBaseActivity extends BaseActivity {
	public int channelNum;

	public int pageState;

	public abstract void onTask(int taskId, TztMessage data);

	protected abstract void sendVideoApply(String url, String data, TztNetWork.DealHandler dealHandle);

	protected abstract void finishWithFailure();

	protected abstract void finishWithSuccess();

	/**
	 * Hook for pages that run timers; there are none here.
	 */
	protected void cancelTimers() {
	}

	@Override
	public void postToast(String text, int type) {
		// type goes to onTask both as taskId and inside the message.
		final TztMessage message = new TztMessage(type, text);
		// onTask always runs on the UI thread, whichever thread calls postToast.
		runOnUiThread(new Runnable() {
			public void run() {
				onTask(message.type, message);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// From here on handler stays null. Anything that posts to it must check for null first.
		handler = null;
	}
}
