/*
 * Timer task, scheduled every 5 seconds by startQueuePolling, that sends a WA0021 queue query for
 * the activity's client; VideoConnectCallback receives each reply. When the activity's handler is
 * null, it cancels the shared queue timer instead of sending.
 */
package com.zalravel.anychatvideo.android.app;

import com.zalravel.tzt.android.base.AppConfig;

import java.util.TimerTask;

class VideoQueueTask extends TimerTask {
	final TztAnyChatVideoActivity activity;

	VideoQueueTask(TztAnyChatVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.handler == null) {
			if (null != TztAnyChatVideoActivity.queueTimer)
				TztAnyChatVideoActivity.queueTimer.cancel();
		} else {
			TztNetWork.Request request = new TztNetWork.Request(
					activity.appConfig.getJyConnection(),
					activity.action, new VideoConnectCallback(this));
			request.setParam("path", "WA0021");// 查询接口
			request.setParam("op_station", AppConfig.store.getOpStation());
			request.setParam("branch_no", activity.branchNo);
			request.setParam("client_id", activity.clientId);
			request.setParam("id_no", activity.cardId);
			// IphoneKey here is this task's hashCode, not the activity's as in the activity's own
			// requests.
			request.setParam("IphoneKey", String.valueOf(hashCode()));
			activity.addCommonParams(request);
			// 提交参数并发送网络请求
			request.send();
		}
	}
}
