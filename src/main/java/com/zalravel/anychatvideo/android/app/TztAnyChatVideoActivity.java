/*
 * Runs a video witness session with the AnyChat SDK wrapper. It polls the server for witness
 * status, applies for a queue slot and polls the queue until a video server and channel are
 * assigned, then connects, logs in, joins that channel and shows local and remote video. Network
 * replies and SDK callbacks report progress through postToast with numeric codes, and the same
 * codes are the cases of onTask, which updates the wait text, applies for the queue or connects.
 * Two static daemon timers, shared by every instance, repeat status and queue polling every 5
 * seconds. The flags videoReady, videoActive and videoOpened decide what the lifecycle callbacks
 * do, and a result bundle carries CHECKSTATUS with a success or failure URL.
 */
package com.zalravel.anychatvideo.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalravel.anychat.TztAnyChatEventListener;
import com.zalravel.anychat.TztAnyChatSDK;
import com.zalravel.tzt.android.app.TztMessage;
import com.zalravel.tzt.android.app.TztVideoBaseActivity;
import com.zalravel.tzt.android.base.AppConfig;
import com.zalravel.tzt.android.ini.AppUtils;
import com.zalravel.tzt.android.widget.TztConfirmDialog;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class TztAnyChatVideoActivity extends TztVideoBaseActivity implements
		TztAnyChatEventListener {

	/**
	 * Static and daemon, so it is shared across instances and does not keep the process alive;
	 * cancelTimers and onTask case 1 set it to null, and startPolling recreates it, because a
	 * cancelled Timer cannot schedule again.
	 */
	static Timer checkTimer = new Timer(true);

	/**
	 * Non-null while a status poll is scheduled; startPolling checks it so that no second
	 * repeating task is added.
	 */
	private static TimerTask checkTask;

	/**
	 * Daemon timer for queue polling; VideoConnectCallback cancels it and sets it to null once a
	 * channel is assigned.
	 */
	static Timer queueTimer = new Timer(true);

	/**
	 * Non-null while a queue poll is scheduled; startQueuePolling checks it so that only one task
	 * runs.
	 */
	static TimerTask queueTask;

	private FrameLayout videoShowLayout;

	private RelativeLayout waitLayout;

	Button returnButton;

	Button startButton;

	private ImageView iconView;

	private TextView titleView;

	private TextView waitStatusView;

	private SurfaceView localSurface;

	private SurfaceView remoteSurface;

	String cardId;

	String clientId;

	private String mobileNo;

	String failUrl = "";

	private String successUrl = "";

	String branchNo;

	/**
	 * Set to true by VideoConnectCallback once the queue hands out a server and channel;
	 * connectVideoServer and the lifecycle methods do no video work until then.
	 */
	boolean videoReady = false;

	/**
	 * True while the video view is shown instead of the wait view; only setWaitVisible and
	 * releaseVideo change it.
	 */
	private boolean videoActive = false;

	private boolean sdkStarted = false;

	boolean resumeFromState = false;

	/**
	 * Guards startVideo so that the video controls are bound once per connection; it is cleared on
	 * reconnect, and also by onPause and onStop when no video is active.
	 */
	boolean videoOpened = false;

	public TztAnyChatSDK videoSdk;

	String serverHost = "";

	/**
	 * Default port, used until the queue reply or the tztVideoPort setting replaces it.
	 */
	int serverPort = 8906;

	String channelId;

	/**
	 * Function code sent with every request built here and in VideoQueueTask.
	 */
	final int action = 31001;

	/**
	 * error_info text from a -100 queue reply; onTask case 6 shows it as the number of people
	 * waiting.
	 */
	String queueCount = "";

	/**
	 * videoActive is always the inverse of visible; showing the wait screen also releases the
	 * SDK's video once a session is ready.
	 */
	private void setWaitVisible(boolean visible) {
		videoActive = !visible;
		if (visible) {
			waitLayout.setVisibility(View.VISIBLE);
			videoShowLayout.setVisibility(View.GONE);
			if (videoReady && videoSdk != null) {
				videoSdk.ReleaseVideo();
			}
		} else {
			waitLayout.setVisibility(View.GONE);
			videoShowLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the SDK only when none exists and registers this activity for its callbacks. It
	 * stores fixed capture settings in the "perference" preferences: 640x480, bitrate 122880 and
	 * auto-rotation on. commit writes them synchronously.
	 */
	private void initSdk() {
		if (videoSdk == null) {
			videoSdk = new TztAnyChatSDK(getApplicationContext());
			videoSdk.OnVideoInit(this);
			sdkStarted = true;
			videoSdk.setAdjustReSizeVideoView(false);
			SharedPreferences.Editor editor = getSharedPreferences("perference",
					Context.MODE_PRIVATE).edit();
			editor.putInt("resolution_width", 640);
			editor.putInt("resolution_height", 480);
			editor.putInt("videoBitrate", 122880);
			editor.putInt("videoAutoRotation", 1);
			editor.commit();
		}
	}

	/**
	 * Shared by the return and start buttons.
	 */
	private View.OnClickListener clickListener = new VideoClickListener(this);

	private void initViews() {
		// Layout and view ids are looked up by name through AppUtils, so these strings must match
		// the resource names.
		setContentView(AppUtils.getLayoutId(this, "tztvideo_wait"));
		videoShowLayout = (FrameLayout) findViewById(AppUtils.getViewId(this,
				"tztvideoviewshow_layout"));
		waitLayout = (RelativeLayout) findViewById(AppUtils.getViewId(this,
				"tztvideoviewwait_layout"));
		returnButton = (Button) findViewById(AppUtils.getViewId(this,
				"tztvideoview_top_returnback"));
		startButton = (Button) findViewById(AppUtils.getViewId(this,
				"tztvideoviewwait_startvideo_btn"));
		iconView = (ImageView) findViewById(AppUtils.getViewId(this,
				"tztvideoviewwait_icon_img"));
		titleView = (TextView) findViewById(AppUtils.getViewId(this,
				"tztvideoview_top_titleview"));
		waitStatusView = (TextView) findViewById(AppUtils.getViewId(this,
				"tztvideoviewwait_waitstatus_text"));
		// Lets the clickable span set in onTask case 6 respond to taps.
		waitStatusView.setMovementMethod(LinkMovementMethod.getInstance());
		localSurface = (SurfaceView) findViewById(AppUtils.getViewId(this,
				"tztvideoview_surface_local"));
		DisplayMetrics dm = getApplicationContext().getResources()
				.getDisplayMetrics();
		// The local preview is two fifths of the screen width by one third of its height; for
		// example, a 1080x1920 screen gives 432x640.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				(dm.widthPixels) * 2 / 5, dm.heightPixels / 3);
		localSurface.setLayoutParams(lp);
		remoteSurface = (SurfaceView) findViewById(AppUtils.getViewId(this,
				"tztvideoview_surface_remote"));

		returnButton.setOnClickListener(clickListener);
		startButton.setOnClickListener(clickListener);
		setWaitVisible(true);
	}

	/**
	 * Does nothing until the queue response has set videoReady. It falls back to the configured
	 * host and port only when the queue gave no host, and always rebuilds the SDK so every connect
	 * starts fresh, with no video opened.
	 */
	final void connectVideoServer() {
		if (videoReady) {
			if (serverHost == null || serverHost.length() <= 0) {
				serverHost = appConfig.getSystemSettings().getValue("tztVideoHost", 0);
				serverPort = AppUtils.parseInt(
						appConfig.getSystemSettings().getValue("tztVideoPort", 0));
			}
			postToast("正在连接视频服务器，请稍候.....\r\n视频服务器" + serverHost + ":"
					+ serverPort, 0);
			if (videoSdk != null) {
				videoSdk.Release();
				videoSdk = null;
			}
			videoOpened = false;
			initSdk();
			sdkStarted = true;
			// The result arrives in OnVideoConnect, which logs in; OnVideoLogin then joins the
			// room numbered channelNum.
			videoSdk.OnVideoConnect(serverHost, serverPort);
		}
	}

	@Override
	public void OnVideoBegin(int roomId, int errorCode) {
		// After the room is joined, status polling restarts in repeating mode 1, unless a status
		// task is already scheduled.
		startPolling(1);
	}

	@Override
	public void OnVideoCheck(int userId) {
		// Starts video with the checking user unless local video is already open.
		if (!videoSdk.IsOpenLocalVideo()) {
			startVideo(userId);
		}
	}

	@Override
	public void OnVideoCheckLeave(int userId) {
		// If the witness leaves during active video, the session is torn down, the user is told,
		// and status polling restarts with mode 2; otherwise only the wait screen is shown.
		if (videoActive) {
			releaseVideo();
			setWaitVisible(true);
			postToast("您的视频见证已经被中止，请您根据客服提示准备好相关材料后重新登录开户系统完成视频见证。",
					0);
			startPolling(2);
		} else {
			setWaitVisible(true);
		}
	}

	@Override
	public void OnVideoConnect(boolean success) {
		if (!success) {
			postToast("连接视频服务器失败,请确保网络正常，重新视频见证！",
					0);
		} else {
			postToast("连接视频服务器成功!", 0);
			// Logs in with a random name such as android123 or android-42 (nextInt can be
			// negative) and an empty password.
			videoSdk.OnVideoLogin("android" + new Random().nextInt(), "");
		}
	}

	@Override
	public void OnVideoConnectDis(int errorCode) {
		// videoOpened tells a drop during a session apart from a failure before any video started.
		if (videoOpened) {
			postToast("您的视频见证已经被中止，请您根据客服提示准备好相关材料后重新登录开户系统完成视频见证。",
					0);
		} else {
			postToast("连接视频服务器失败,请确保网络正常，重新视频见证！",
					0);
		}
	}

	@Override
	public void OnVideoLogin(int userId, boolean success) {
		if (success) {
			postToast("连接视频服务器成功!", 0);
			// channelNum comes from the queue reply's channel_id, parsed in VideoConnectCallback.
			videoSdk.OnVideoBegin(channelNum);
		} else {
			postToast("连接视频服务器失败,请确保网络正常，重新视频见证！",
					0);
		}
	}

	@Override
	public void OnVideoOnLine(int[] userIds, int roomId) {
		// onTask case 3 also calls this, with an empty array; the userIds argument is not read,
		// and the first id from getCheckUserID is used.
		if (videoReady) {
			postToast("等待视频见证人开启视频!", 0);
			if (videoSdk != null) {
				int[] witnessIds = videoSdk.getCheckUserID();
				if (witnessIds != null && witnessIds.length > 0) {
					startVideo(witnessIds[0]);
				}
			}
		}
	}

	@Override
	public void confirmExit() {

		// AppConfig.ready chooses the app's own confirm dialog over a plain AlertDialog.
		if (AppConfig.ready) {
			new TztConfirmDialog(
					this,
					0,
					"确认信息",
					"确定退出手机开户吗?",
					0,
					new AnyChatVideoYesListener(this),
					new AnyChatVideoNoListener(this));
		} else {
			AlertDialog.Builder confirmExitDlg = new AlertDialog.Builder(this);
			confirmExitDlg
					.setTitle("温馨提示")
					.setMessage("确定退出手机开户吗?")
					.setPositiveButton("确定",
							new AnyChatVideoDialogIgnoreListener(this))
					.setNegativeButton("取消",
							new AnyChatVideoCancelClickListener(this)).show();
		}
	}

	public void startPolling(int mode) {
		// Mode 0 sends one status request at once. Any other mode schedules a repeating task with
		// no delay and a 5000 ms period, but only when none is scheduled.
		if (mode == 0) {
			postToast("正在检查视频见证状态,请稍候......", 0);
			checkVideoStatus(mode);
		} else {
			if (checkTask == null) {
				if (null == checkTimer)
					checkTimer = new Timer(true);

				checkTask = new AnyChatVideoCountdownTask(this, mode);
				checkTimer.schedule(checkTask, 0, 5000);
			}
		}
	}

	@Override
	public void showAlert(int type, int mode, String title, String message) {
		// Nothing is shown for a null or empty message; a null or empty title falls back to the
		// default title.
		if (message == null || message.length() == 0) {
			return;
		}

		String showTitle = "提示信息";
		if (title != null && title.length() != 0) {
			showTitle = title;
		}

		if (AppConfig.ready) {
			new TztConfirmDialog(this, 0,
					showTitle, message, 0, new AnyChatVideoRetryYesListener(
							this, mode), new AnyChatVideoRetryNoListener(this));
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(showTitle)
					.setMessage(message)
					.setPositiveButton("确定",
							new ConfirmClickListener(this, mode))
					.setNegativeButton("取消", new CancelClickListener(this)).show();
		}
	}

	@Override
	public void onTask(int taskId, TztMessage data) {
		// Codes that no case lists, such as 5, are ignored.
		switch (data.type) {
		case 0:
			if (data.text != null && data.text.length() > 0) {
				// 实时反馈当前状态
				Log.e("TextStatus", data.text);
				waitStatusView.setText(data.text);
				Log.e("TextStatus", data.text);
			}
			break;
			case 1:
			// Status polling stops before the queue application, so the two polls never run
			// together; setting the fields to null lets startPolling schedule again later.
			if (checkTimer != null)
				checkTimer.cancel();

			checkTimer = null;
			checkTask = null;
				// 申请视频见证
			postToast("正在申请视频见证，请稍候......", 0);
			requestVideoQueue();
			break;
		case 2:
			// 连接视频服务器
			connectVideoServer();
			break;
		case 3:
			// 开启视频
			OnVideoOnLine(new int[0], channelNum);
			break;
		case 4:
			if (data.text != null && data.text.length() > 0) {
				postToast(data.text, 0);
			}
			setWaitVisible(true);
			break;
		case 6:
				setWaitVisible(true);
				waitStatusView
						.setMovementMethod(LinkMovementMethod.getInstance());
			// The link span covers only the four characters of 预约客服, from text.length() to the end
			// of that phrase; tapping it triggers the span built with "3".
			String text = "当前共有" + queueCount + "人排队等待,请稍候......\r\n排队人数过多时，您可以";
				SpannableStringBuilder queueText = new SpannableStringBuilder(text
						+ "预约客服" + "通过QQ号联系您完成视频。");
				AnyChatVideoLinkSpan clickRegion = new AnyChatVideoLinkSpan(
						this, "3");
				queueText.setSpan(clickRegion, text.length(), (text + "预约客服").length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				waitStatusView.setText(queueText);
			break;
		default:
			break;
		}
	}

	@Override
	protected void sendVideoApply(String url, String data, TztNetWork.DealHandler dealHandle) {
		// Builds the WA0041 queue application; IphoneKey is this activity's hashCode, and the
		// reply goes to dealHandle, which is VideoApplyCallback when called from
		// requestVideoQueue.
		TztNetWork.Request request = new TztNetWork.Request(
				appConfig.getJyConnection(), action, dealHandle);
		request.setParam("path", "WA0041");
		request.setParam("op_station", AppConfig.store.getOpStation());
		request.setParam("branch_no", branchNo);
		request.setParam("client_id", clientId);
		request.setParam("id_no", cardId);
		request.setParam("client_ip", AppConfig.store.getClientIp());
		request.setParam("IphoneKey", String.valueOf(hashCode()));
		addCommonParams(request);
		// 提交参数并发送网络请求
		request.send();
	}

	/**
	 * Releases the SDK and timers before returning the failure result.
	 */
	public void exitVideo() {
		releaseVideo();
		finishWithFailure();
	}
	/**
	 * WA0037 status query; each reply goes to AnyChatVideoDataCallback along with the polling
	 * mode.
	 */
	public void checkVideoStatus(int mode) {
		TztNetWork.Request request = new TztNetWork.Request(appConfig.getJyConnection(),
				action, new AnyChatVideoDataCallback(this, mode));
		request.setParam("path", "WA0037");
		request.setParam("op_station", AppConfig.store.getOpStation());
		request.setParam("branch_no", branchNo);
		request.setParam("client_id", clientId);
		request.setParam("mobile_tel", mobileNo);
		request.setParam("IphoneKey", String.valueOf(hashCode()));
		addCommonParams(request);
		// 提交参数并发送网络请求
		request.send();
	}

	public void startVideo(int userid) {
		// Runs once per connection: it switches to the video screen, binds the remote and local
		// surfaces for userid, and restarts status polling.
		if (!videoOpened) {
			postToast("开始视频，视频ID:" + userid, 0);
			videoOpened = true;
		setWaitVisible(false);
		videoSdk.OnInitVideoControl(userid, remoteSurface, -1, localSurface);
		startPolling(1);
	}
	}
	protected void resumeVideo() {
		// After a restart, both surfaces are added back, remote first, so the later local preview
		// draws on top in the FrameLayout.
		if (videoReady) {
			if (videoActive) {
				videoSdk.OnRestart();
				if (videoShowLayout != null) {
					videoShowLayout.removeAllViews();
					videoShowLayout.addView(remoteSurface);
					videoShowLayout.addView(localSurface);
				}
			}
		}
	}

	@Override
	protected void cancelTimers() {
		if (null != checkTimer)
			checkTimer.cancel();
		checkTimer = null;
		checkTask = null;
		if (null != queueTimer)
			queueTimer.cancel();
		queueTimer = null;
		queueTask = null;
			super.cancelTimers();
	}

	public void requestVideoQueue() {
		sendVideoApply(cardId, "", new VideoApplyCallback(this));
	}

	public void startQueuePolling() {
		if (queueTask == null) {
			if (queueTimer == null)
				queueTimer = new Timer(true);

			queueTask = new VideoQueueTask(this);
			queueTimer.schedule(queueTask, 0, 5000);
		}
	}

	/**
	 * Each SDK call has its own try block, so a failure, including a null SDK on a second release,
	 * does not skip the later calls; videoSdk is then set to null.
	 */
	public void releaseVideo() {
		videoReady = false;
		videoActive = false;
		sdkStarted = false;
		cancelTimers();
		try {
			videoSdk.OnVideoEnd(channelNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			videoSdk.ReleaseVideo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			videoSdk.Release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		videoSdk = null;
	}

	@Override
	protected void finishWithFailure() {
		// CHECKSTATUS "1" with failUrl; both outcomes return RESULT_OK, so the caller must read
		// CHECKSTATUS.
		Intent i = new Intent();
		Bundle bd = new Bundle();
		bd.putString("CHECKSTATUS", "1");
		bd.putString("url", failUrl);
		i.putExtras(bd);
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	@Override
	protected void finishWithSuccess() {
		Intent i = new Intent();
		Bundle bd = new Bundle();
		bd.putString("CHECKSTATUS", "0");
		bd.putString("url", successUrl);
		i.putExtras(bd);
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.successUrl = getIntent().getStringExtra("urltrue");
		this.failUrl = getIntent().getStringExtra("urlfalse");
		this.cardId = getIntent().getStringExtra("CardId");
		this.branchNo = getIntent().getStringExtra("branchNo");
		this.clientId = getIntent().getStringExtra("clientId");
		this.mobileNo = getIntent().getStringExtra("mobileNo");
		resumeFromState = "1".equals(getIntent().getStringExtra("state"));
		// cardId is sent as id_no, so a null value becomes an empty string.
		if (cardId == null) {
			cardId = "";
		}
		// 设置屏幕为禁止关屏模式
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initViews();
		if (resumeFromState) {
			// Posts code 1, the code onTask case 1 uses to apply for the queue, instead of first
			// checking status with mode 0.
			postToast("", 1);
		} else {
			startPolling(0);
		}

	}

	@Override
	protected void onDestroy() {
		// Releasing here stops both timers, so they do not keep polling for a destroyed activity.
		releaseVideo();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Back asks for confirmation, and the key event is still passed on to super.
				confirmExit();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// With active video the SDK pauses; otherwise videoOpened is cleared so that startVideo
		// can run after the reconnect in onResume.
		if (videoReady && videoSdk != null) {
			if (videoActive) {
				videoSdk.OnPause();
			} else {
				videoOpened = false;
			}
		}
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (videoReady) {
			// Only an active session is restored here; an inactive one reconnects in onResume.
			if (videoActive) {
				resumeVideo();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A session that is ready but not showing video reconnects, which rebuilds the SDK.
		if (videoReady) {
			if (!videoActive) {
				connectVideoServer();
			}
		}
	}

	@Override
	protected void onStop() {
		// Same rule as onPause, but it stops the SDK's video instead of pausing it.
		if (videoReady && videoSdk != null) {
			if (videoActive) {
				videoSdk.OnVideoStop();
			} else {
				videoOpened = false;
			}
		}
		super.onStop();
	}

}
