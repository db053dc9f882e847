/*
 * Links web page requests to native actions for the main activity. It can open the video activity
 * with the page's parameters, pick an image for upload, or add a Volume field with the upload
 * size. Each share hook returns false.
 */
package com.zalravel.anychatvideo.android.app;

import android.content.Intent;

import com.zalravel.tzt.android.widget.TztChoiceDialog;
import com.zalravel.tzt.android.widget.webview.TztWebViewAudioListener;

import java.util.HashMap;
import java.util.Map;

class MainWebAudioListener implements TztWebViewAudioListener {
	final MainActivity activity;
	
	MainWebAudioListener(MainActivity activity){
		this.activity = activity;
	}
	
	/**
	 * A call within 1000 ms of the last accepted one is dropped: with lastTime at 5000, a call at
	 * 6000 returns false without starting anything, while a call at 6001 is accepted and sets
	 * lastTime to 6001.
	 */
	public boolean onOpenVideo(int wParam, String pageTag, Map lpParam) {
		long currentTick = System.currentTimeMillis();
		if (currentTick - this.activity.lastTime > 1000) {
			this.activity.lastTime = currentTick;
		} else {
			return false;
		}
		
		// Each value is cast to String, so a non-string value throws ClassCastException, and a
		// missing key gives a null extra.
		String mobileNo = (String) lpParam.get("mobileNo");
		String cardId = (String) lpParam.get("cardId");
		String urlfalse = (String) lpParam.get("urlfalse");
		String urltrue = (String) lpParam.get("urltrue");
		String branchNo = (String) lpParam.get("branchNo");
		String clientId = (String) lpParam.get("clientId");
		String state = (String) lpParam.get("state");
		// 打开视频页面
		Intent intent = new Intent();
		/* 封装启动对象所需要的参数 Start*/
		intent.putExtra("mobileNo", mobileNo);
		// cardId is stored under "CardId" with a capital C, and the video activity must read that
		// exact key.
		intent.putExtra("CardId", cardId);
		intent.putExtra("urlfalse", urlfalse);
		intent.putExtra("urltrue", urltrue);
		intent.putExtra("branchNo", branchNo);
		intent.putExtra("clientId", clientId);
		intent.putExtra("state", state);
		/* 封装启动对象所需要的参数 End*/
		intent.setClassName(activity.getApplicationContext().getPackageName(), TztAnyChatVideoActivity.class.getName());
		// Request code 102 marks the result when it comes back to MainActivity; the method still
		// returns false after the launch.
		activity.startActivityForResult(intent, 102);
		return false;
	}
	
	/**
	 * Volume is the buffer's byte count as a decimal string; a 2048-byte buffer gives "2048".
	 */
	public Map getUpLoadImageAddParam(byte[] buf) {
		Map<String,String> data = new HashMap<String,String>();
		data.put("Volume", buf.length + "");
		return data;
	}
	
	public boolean onPhotograph(int wParam, String pageTag, Map lpParam) {
		activity.currentUrl = (String) lpParam.get("url");
		// A url type of "3" picks the general picture dialog with mode 3, and any other type picks
		// the ID card dialog with mode 1.
		boolean anyPicture = "3".equals(activity.getUrlParam(activity.currentUrl, "type"));
		// The image path is added as a val parameter only when url is non-empty; otherwise
		// imagePath keeps its earlier value.
		if (activity.currentUrl != null && activity.currentUrl.length() > 0) {
			activity.imagePath = (String) lpParam.get("val");
			activity.currentUrl += "&val=" + activity.imagePath;
		}
        String[] items = {"拍照", "图片库"};
        if(anyPicture) {
    		new TztChoiceDialog(activity, 3, "选择图片", items, 0);
        } else {
        	new TztChoiceDialog(activity, 1, "选择身份证", items, 0);
        }
		return true;
	}
	
	public boolean onShareWeiXin(int wParam, String pageTag, Map lpParam) {
		return false;
	}
	
	public boolean onShareSinaWeiBo(int wParam, String pageTag, Map lpParam) {
		return false;
	}
	
	public boolean onShareQQSpace(int wParam, String pageTag, Map lpParam) {
		return false;
	}
}
