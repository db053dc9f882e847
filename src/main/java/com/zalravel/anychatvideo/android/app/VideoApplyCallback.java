/*
 * Handles the reply to the queue application. A negative error_no in the packet shows ErrorMessage
 * on the UI thread; otherwise the error_no inside the BinData JSON decides. A value of 0 or -100
 * starts queue polling, -200 reports that the queue is full, and any other value shows error_info.
 */
package com.zalravel.anychatvideo.android.app;

class VideoApplyCallback implements TztNetWork.DealHandler {

	final TztAnyChatVideoActivity activity;

	VideoApplyCallback(TztAnyChatVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(Object tag, TztNetWork.Packet httpRequest,
			TztNetWork.Packet httpResponse) {
		int errCode = httpResponse.getInt("error_no");
		String errMsg = httpResponse.getString("ErrorMessage");
		if (errCode < 0) {
			activity.runOnUiThread(new ShowMessageRunnable(this, errMsg));
		} else {
			String binData = httpResponse.getString("BinData");
			if (activity.getJsonString(binData, "error_no").equals("0")
					|| activity.getJsonString(binData, "error_no").equals("-100")) {
				activity.postToast("正在申请视频见证，请稍候......", 0);
				activity.startQueuePolling();
			} else if (activity.getJsonString(binData, "error_no").equals("-200")) {
				activity.postToast("视频见证排队人数过多，请您预约视频见证或稍后重试。",
						0);
			} else {
				activity.postToast(activity.getJsonString(binData, "error_info"),
						0);
			}
		}
	}

	@Override
	public void onError(Object tag, TztNetWork.Packet httpRequest, String errMsg) {
		// Transport errors are printed and shown as a toast; no retry is made.
		System.out.println(httpRequest);
		activity.postToast(errMsg, 0);
	}
}
