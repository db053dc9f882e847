/*
 * Callbacks that TztAnyChatSDK delivers on the main looper, each fed from one AnyChat event, so
 * implementations may update views.
 */
package com.zalravel.anychat;

/**
 * 视频见证事件，由TztAnyChatSDK在主线程回调
 */
public interface TztAnyChatEventListener {
	void OnVideoConnect(boolean success);

	void OnVideoLogin(int userId, boolean success);

	void OnVideoBegin(int roomId, int errorCode);

	void OnVideoOnLine(int[] userIds, int roomId);

	void OnVideoCheck(int userId);

	void OnVideoCheckLeave(int userId);

	void OnVideoConnectDis(int errorCode);
}
