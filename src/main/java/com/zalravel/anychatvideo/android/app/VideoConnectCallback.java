/*
 * Handles each queue poll reply sent by VideoQueueTask. On success it reads the video server
 * address, channel and P2P flag from the BinData JSON. It then stops queue polling, marks the
 * activity ready and posts code 2, the code onTask case 2 uses to connect. A -100 reply stores the
 * queue count and posts code 6; any other code shows error_info and applies to the queue again.
 */
package com.zalravel.anychatvideo.android.app;

import android.util.Log;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.zalravel.tzt.android.ini.AppUtils;

import java.util.Map;
import java.util.Set;

class VideoConnectCallback implements TztNetWork.DealHandler {
	final VideoQueueTask task;

	VideoConnectCallback(VideoQueueTask task) {
		this.task = task;
	}

	@Override
	public void onResponse(Object tag, TztNetWork.Packet httpRequest,
			TztNetWork.Packet httpResponse) {
		// Logs every response field, decoding each value with the platform's default charset.
		for (Map.Entry entry : (Set<Map.Entry>) httpResponse.fields.entrySet()) {
			TztNetWork.Field field = (TztNetWork.Field) entry.getValue();
			Log.e("DealData", field.name + "=" + new String(field.value));

		}

		int errCode = httpResponse.getInt("ErrorNo");
		if (errCode < 0) {
			String errMsg = httpResponse.getString("ErrorMessage");
			task.activity.postToast(errMsg, 0);
		} else {
			String data = httpResponse.getString("BinData");
			if (task.activity.getJsonString(data, "error_no").equals("0")) {
				task.activity.postToast("正在连接视频服务器，请稍候.....",
						0);
				String videoUrl = task.activity.getJsonString(data, "video_url");
				if (videoUrl != null) {
					// video_url is split at its first colon, so "host:8906" gives host "host" and
					// port 8906; with no colon, or one at position 0, the previous host and port
					// stay.
					int pos = videoUrl.indexOf(":");
					if (pos > 0) {
						task.activity.serverHost = videoUrl
								.substring(0, pos);
						task.activity.serverPort = AppUtils.parseInt(
								videoUrl.substring(pos + 1, videoUrl.length()));
					}
				}
				String channelId = task.activity.getJsonString(data,
						"channel_id");
				int p2p = AppUtils.parseInt(task.activity.getJsonString(data, "p2p"));
				// A negative parsed value is clamped to 0 before it is passed as SDK option 0x28.
				if (p2p < 0) {
					p2p = 0;
				}
				try {
					AnyChatCoreSDK.SetSDKOptionInt(0x28, p2p);// 设置服务器是否启用P2P
				} catch (Exception e) {
				}
				// Cancelling the shared queue timer ends polling once a channel is assigned;
				// setting it to null lets startQueuePolling create a new timer later.
				if (null != TztAnyChatVideoActivity.queueTimer)
					TztAnyChatVideoActivity.queueTimer.cancel();
				TztAnyChatVideoActivity.queueTimer = null;
				TztAnyChatVideoActivity.queueTask = null;
				task.activity.videoReady = true;
				task.activity.channelId = channelId;
				// channelNum is the room that OnVideoLogin joins.
				task.activity.channelNum = AppUtils
						.parseInt(task.activity.channelId);
				task.activity.postToast("", 2);
			} else if (task.activity.getJsonString(data, "error_no").equals(
					"-100")) {
				task.activity.queueCount = task.activity.getJsonString(data,
						"error_info");
				task.activity.postToast("", 6);
			} else {
				task.activity.postToast(task.activity.getJsonString(data,
						"error_info"), 0);
				task.activity.requestVideoQueue();
			}
		}
	}

	@Override
	public void onError(Object tag, TztNetWork.Packet httpRequest, String errMsg) {
		task.activity.postToast(errMsg, 0);
	}

}
