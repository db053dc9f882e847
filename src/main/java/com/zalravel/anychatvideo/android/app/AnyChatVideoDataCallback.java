/*
 * Handles the reply to a video status query by reading the BinData JSON and moving the video
 * activity on according to open_status and the mode given at construction. A negative ErrorNo, an
 * error_no other than "0" or an open_status shorter than three characters each post a toast with
 * code 0. Otherwise the third character of open_status picks the outcome, and "2" releases the
 * video and finishes with success in each of modes 0, 1 and 2.
 */
package com.zalravel.anychatvideo.android.app;

import android.util.Log;

import java.util.Map;
import java.util.Set;

class AnyChatVideoDataCallback implements TztNetWork.DealHandler {
	final TztAnyChatVideoActivity activity;
	private final int mode;
	
	AnyChatVideoDataCallback(TztAnyChatVideoActivity activity, int mode){
		this.activity = activity;
		this.mode = mode;
	}
	
	public void onResponse(Object tag, TztNetWork.Packet request, TztNetWork.Packet result){
		String open_status;
		// Every reply field is logged before any check; the casts expect fields to hold
		// TztNetWork.Field values.
		for (Map.Entry entry : (Set<Map.Entry>) result.fields.entrySet()) {
			TztNetWork.Field field = (TztNetWork.Field) entry.getValue();
			Log.e("DealData", field.name + "=" + new String(field.value));
		}
		
		if (result.getInt("ErrorNo") < 0) {
			this.activity.postToast(result.getString("ErrorMessage"), 0);
		} else {
			String binData = result.getString("BinData");
			String error_no = this.activity.getJsonString(binData, "error_no");
			if (error_no.equals("0")) {
				open_status = this.activity.getJsonString(binData, "open_status");
				// Only index 2 is read, so at least three characters are needed; for example "012"
				// yields the flag "2".
				if (open_status == null || open_status.length() < 3) {
					String error_info = this.activity.getJsonString(binData, "error_info");
					this.activity.postToast(error_info, 0);
				} else {
					String nState = open_status;
					open_status = open_status.substring(2, 3);
					Log.e("WA0037", "nState=" + nState + ";flag=" + open_status);
					// In mode 0, "3" exits with tztvideofailurl only when resumeFromState is
					// false; otherwise it falls through to the empty toast with code 1, as does
					// every flag that is not matched.
					if (this.mode == 0){
						if (open_status.equals("2")) {
							this.activity.releaseVideo();
							this.activity.finishWithSuccess();
						} else if (open_status.equals("4")) {
							this.activity.failUrl = this.activity.appConfig.getSystemSetting("tztqqyueyueurl", 1);
							this.activity.exitVideo();
						} else if (!this.activity.resumeFromState && open_status.equals("3")) {
							this.activity.failUrl = this.activity.appConfig.getSystemSetting("tztvideofailurl", 1);
							this.activity.exitVideo();
						} else {
							this.activity.postToast("", 1);
						}
					} else if (this.mode == 1) {
						if (open_status.equals("2")) {
							this.activity.releaseVideo();
							this.activity.finishWithSuccess();
						}
					} else if (this.mode == 2){
						// Mode 2 releases the video before it looks at the flag, so the session
						// ends whatever the result; any flag other than "2" also posts the stop
						// notice with code 4, and "3" then exits with tztvideofailurl.
						this.activity.releaseVideo();
						
						if (!open_status.equals("2"))
							this.activity.postToast("您的视频见证已经被中止，请您根据客服提示准备好相关材料后重新登录开户系统完成视频见证。", 4);
						
						if (open_status.equals("2")){
							this.activity.releaseVideo();
							this.activity.finishWithSuccess();
						} else if (open_status.equals("3")){
							this.activity.failUrl = this.activity.appConfig.getSystemSetting("tztvideofailurl", 1);
							this.activity.exitVideo();
						}
					}
				}
			} else {
				String error_info = this.activity.getJsonString(binData, "error_info");
				this.activity.postToast(error_info, 0);
			}
		}
	}
	
	/**
	 * A transport failure shows its error text as a toast with code 0, the same as a server error.
	 */
	public void onError(Object tag, TztNetWork.Packet request, String error){
		this.activity.postToast(error, 0);
	}
};
