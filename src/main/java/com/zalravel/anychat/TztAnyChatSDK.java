/*
 * Drives an AnyChatCoreSDK session and relays its callbacks to a TztAnyChatEventListener on the
 * main thread. OnVideoInit must come first, since it creates the core object every other method
 * uses. OnVideoConnect, OnVideoLogin and OnVideoBegin each start one server step whose result
 * comes back through the listener. Each AnyChat callback packs its arguments into a Message's
 * what, arg1 and arg2, and the handler unpacks them, so the listener never runs on the SDK's
 * thread.
 */
package com.zalravel.anychat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;

/**
 * AnyChat视频封装：调用AnyChatCoreSDK，把它在工作线程上报的事件转到主线程交给TztAnyChatEventListener
 */
public class TztAnyChatSDK implements AnyChatBaseEvent {
	/**
	 * Option ids passed to SetSDKOptionInt for the local video bitrate, width and height.
	 */
	static final int BRAC_SO_LOCALVIDEO_BITRATECTRL = 30, BRAC_SO_LOCALVIDEO_WIDTHCTRL = 38,
			BRAC_SO_LOCALVIDEO_HEIGHTCTRL = 39;

	private static final int CONNECT = 1, LOGIN = 2, ENTER = 3, ONLINE = 4, LINKCLOSE = 5, USERATROOM = 6;

	private final Context context;

	private AnyChatCoreSDK anychat;

	private volatile TztAnyChatEventListener listener;

	private boolean adjustVideoView = true;

	private int videoWidth, videoHeight;

	private int remoteUserId = -1;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Read once per message into a local, so a concurrent Release() cannot null it between
			// the check and the call.
			TztAnyChatEventListener l = listener;
			if (l == null) {
				return;
			}
			switch (msg.what) {
			case CONNECT:
				// arg1 is 1 for a successful connect.
				l.OnVideoConnect(msg.arg1 != 0);
				break;
			case LOGIN:
				// Login counts as successful only when the error code in arg2 is 0.
				l.OnVideoLogin(msg.arg1, msg.arg2 == 0);
				break;
			case ENTER:
				l.OnVideoBegin(msg.arg1, msg.arg2);
				break;
			case ONLINE:
				// The user count in arg1 is dropped: the ids are fetched fresh from the SDK when
				// the message is handled, and arg2 carries the room id.
				l.OnVideoOnLine(getCheckUserID(), msg.arg2);
				break;
			case LINKCLOSE:
				l.OnVideoConnectDis(msg.arg1);
				break;
			case USERATROOM:
				// arg2 is 1 when the user entered and 0 when they left.
				if (msg.arg2 != 0) {
					l.OnVideoCheck(msg.arg1);
				} else {
					l.OnVideoCheckLeave(msg.arg1);
				}
				break;
			}
		}
	};

	public TztAnyChatSDK(Context context) {
		this.context = context;
	}

	public void OnVideoInit(TztAnyChatEventListener listener) {
		this.listener = listener;
		anychat = new AnyChatCoreSDK();
		anychat.SetBaseEvent(this);
	}

	/** true: the remote view takes the video's size */
	public void setAdjustReSizeVideoView(boolean adjust) {
		adjustVideoView = adjust;
	}

	/** 按"perference"中保存的分辨率和码率设置本地视频，再连接视频服务器 */
	public void OnVideoConnect(String host, int port) {
		// Falls back to 320x240 and bitrate 0 when nothing is saved; the width and height are kept
		// for OnInitVideoControl.
		SharedPreferences sp = context.getSharedPreferences("perference", Context.MODE_PRIVATE);
		videoWidth = sp.getInt("resolution_width", 320);
		videoHeight = sp.getInt("resolution_height", 240);
		AnyChatCoreSDK.SetSDKOptionInt(BRAC_SO_LOCALVIDEO_WIDTHCTRL, videoWidth);
		AnyChatCoreSDK.SetSDKOptionInt(BRAC_SO_LOCALVIDEO_HEIGHTCTRL, videoHeight);
		AnyChatCoreSDK.SetSDKOptionInt(BRAC_SO_LOCALVIDEO_BITRATECTRL, sp.getInt("videoBitrate", 0));
		anychat.Connect(host, port);
	}

	public void OnVideoLogin(String user, String password) {
		anychat.Login(user, password);
	}

	/** 进入房间 */
	public void OnVideoBegin(int roomId) {
		anychat.EnterRoom(roomId, "");
	}

	/** 房间里的其他用户（见证人） */
	public int[] getCheckUserID() {
		return anychat.GetOnlineUser();
	}

	public boolean IsOpenLocalVideo() {
		return anychat.GetCameraState(-1) == 2;
	}

	/** 打开本地视频和对方（见证人）的视频 */
	public void OnInitVideoControl(int userId, SurfaceView remote, int localId, SurfaceView local) {
		remoteUserId = userId;
		if (adjustVideoView) {
			// The size comes from the last OnVideoConnect, so that call must come before this one.
			remote.getHolder().setFixedSize(videoWidth, videoHeight);
		}
		anychat.UserCameraControl(localId, 1);
		anychat.UserCameraControl(userId, 1);
	}

	public void OnPause() {
		anychat.UserCameraControl(-1, 0);
	}

	public void OnVideoStop() {
		anychat.UserCameraControl(-1, 0);
	}

	public void OnRestart() {
		anychat.UserCameraControl(-1, 1);
		// The remote camera is reopened only when OnInitVideoControl recorded a user and
		// ReleaseVideo has not since cleared it.
		if (remoteUserId != -1) {
			anychat.UserCameraControl(remoteUserId, 1);
		}
	}

	/** 离开房间 */
	public void OnVideoEnd(int roomId) {
		anychat.LeaveRoom(roomId);
	}

	public void ReleaseVideo() {
		anychat.UserCameraControl(-1, 0);
		remoteUserId = -1;
	}

	/** 释放后不再回调 */
	public void Release() {
		// Clearing the listener and dropping queued messages before releasing the core means no
		// event posted earlier reaches the listener afterwards, and later ones are ignored.
		listener = null;
		handler.removeCallbacksAndMessages(null);
		anychat.Release();
	}

	public void OnAnyChatConnectMessage(boolean bSuccess) {
		// Runs on the SDK's thread; the boolean travels as 1 or 0 in arg1.
		handler.obtainMessage(CONNECT, bSuccess ? 1 : 0, 0).sendToTarget();
	}

	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
		handler.obtainMessage(LOGIN, dwUserId, dwErrorCode).sendToTarget();
	}

	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
		handler.obtainMessage(ENTER, dwRoomId, dwErrorCode).sendToTarget();
	}

	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
		handler.obtainMessage(ONLINE, dwUserNum, dwRoomId).sendToTarget();
	}

	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
		handler.obtainMessage(LINKCLOSE, dwErrorCode, 0).sendToTarget();
	}

	/** a user (the witness) entered or left the room */
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
		handler.obtainMessage(USERATROOM, dwUserId, bEnter ? 1 : 0).sendToTarget();
	}
}
