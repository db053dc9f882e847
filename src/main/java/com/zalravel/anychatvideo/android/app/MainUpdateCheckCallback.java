/*
 * Handles the update check reply. When errorNo is not negative and UpdateSign is non-empty, it
 * stores the sign, message and address. It then posts MainUpdateShowRunnable so the title bar's
 * new-version button appears.
 */
package com.zalravel.anychatvideo.android.app;

class MainUpdateCheckCallback implements TztNetWork.DealHandler {
	final MainActivity activity;
	
	MainUpdateCheckCallback(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onResponse(Object tag, TztNetWork.Packet request, TztNetWork.Packet response){
		int errorNo = response.getInt("errorNo");
		// A negative errorNo, an empty sign or a transport error (onError is empty) leaves any
		// earlier update fields as they were and shows nothing.
		if (errorNo < 0) {
			
		} else {
			String update = response.getString("UpdateSign");
			if (update != null && update.length() > 0) {
				this.activity.updateSign = update;
				this.activity.updateMessage = response.getString("ErrorMessage");
				MainActivity.updateAddress = response.getString("UpdateAddr");
				// forcedUpdate is true only when the sign is exactly "2".
				MainActivity.forcedUpdate = this.activity.updateSign.equals("2");
				
				this.activity.runOnUiThread(new MainUpdateShowRunnable(this));
			}
		}
	}
	
	@Override
	public void onError(Object tag, TztNetWork.Packet request, String error){
	}
};
