/*
 * Runs TztAnyChatVideoActivity against a local broker on port 18080 and checks the result it
 * returns. The test moves the session along by posting requests of its own: another client's
 * actions, and the witness entering or leaving the video room. Each test builds the activity
 * through start, which passes the same extras every time. Helpers poll the main looper until a
 * condition holds, then assertResult reads the finishing activity's CHECKSTATUS and url. The last
 * tests feed a status reply straight into AnyChatVideoDataCallback, with no broker, to cover each
 * open_status case.
 */
package com.zalravel.anychatvideo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import broker.BrokerServer;
import com.zalravel.tzt.android.R;
import com.zalravel.tzt.android.base.AppConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Video witness and the rules it rests on; the broker stand-in runs on the ini's port 18080 */
@RunWith(RobolectricTestRunner.class)
public class TztAnyChatVideoActivityTest {
	/**
	 * OK is passed as urltrue and comes back as the url on success (status "0"). The other result
	 * URLs are built on KH.
	 */
	static final String OK = "http://127.0.0.1:18080/kh/ok.html", KH = "http://127.0.0.1:18080/kh/";

	/**
	 * Stays null in the tests that never start a broker, which is why tearDown checks it.
	 */
	BrokerServer broker;

	/**
	 * Holds the activity most recently started; start destroys the previous one, so tearDown has
	 * only one left to destroy.
	 */
	ActivityController<TztAnyChatVideoActivity> controller;

	@After
	public void tearDown() {
		// Every test here calls start, so controller is set by the time tearDown runs.
		controller.destroy();
		if (broker != null)
			broker.stop();
	}

	/** with another client already queued */
	void startBroker() throws Exception {
		broker = new BrokerServer(18080);
		broker.start();
		// Queues another client first, so the queue line that queueText waits for shows one client
		// ahead.
		other("WA0041");
	}

	/** started with the extras MainWebAudioListener.onOpenVideo sets */
	TztAnyChatVideoActivity start(String state) {
		return start(state, false);
	}

	TztAnyChatVideoActivity start(String state, boolean videoOpened) {
		// Lets a single test, such as statusFlags, start several activities in a row.
		if (controller != null)
			controller.destroy();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TztAnyChatVideoActivity.class)
				.putExtra("urltrue", OK).putExtra("urlfalse", KH + "false.html").putExtra("CardId", "110101199001011234")
				.putExtra("branchNo", "8").putExtra("clientId", "me").putExtra("mobileNo", "13800000000").putExtra("state", state);
		controller = Robolectric.buildActivity(TztAnyChatVideoActivity.class, i);
		// The flag is set on the built but not yet created activity, so setup's lifecycle calls
		// already see it.
		controller.get().videoOpened = videoOpened;
		return controller.setup().get();
	}

	static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
		// Each pass idles the main looper, checks the condition, fails once the deadline has
		// passed, then sleeps 50 ms. The condition is checked at least once even with ms 0; with
		// ms 3500 there are about 70 passes.
		for (long end = System.currentTimeMillis() + ms;; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	static void post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes());
		// Reading the reply makes the request run to completion. HttpURLConnection throws here on
		// an error status, so a rejected post fails the test.
		c.getInputStream().readAllBytes();
	}

	/** another client's request to the broker stand-in */
	static void other(String path) throws Exception {
		// branch_no 8 matches the branchNo extra from start, so the other client joins the same
		// branch's queue.
		post("/", "action=31001&branch_no=8&client_id=other&path=" + path);
	}

	/** the test as the witness (userid 1) in the customer's room, channel 2 after the client ahead */
	static void witness(String cmd) throws Exception {
		post("/video", "cmd=" + cmd + "&userid=1&room=2");
	}

	static void assertResult(TztAnyChatVideoActivity a, String status, String url) {
		// Only a finishing activity is checked, and its result extras must hold both the status
		// and the URL.
		assertTrue(a.isFinishing());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals(status, r.getStringExtra("CHECKSTATUS"));
		assertEquals(url, r.getStringExtra("url"));
	}

	Spanned queueText(TztAnyChatVideoActivity a) throws Exception {
		final TextView status = a.findViewById(R.id.tztvideoviewwait_waitstatus_text);
		// Fails after 8 s if the queue line never shows the one client queued by startBroker.
		waitFor(() -> status.getText().toString().contains("当前共有1人排队等待"), 8000);
		return (Spanned) status.getText();
	}

	@Test
	public void witnessSessionReturnsSuccess() throws Exception {
		startBroker();
		final TztAnyChatVideoActivity a = start(null);
		queueText(a);
		other("WA0021"); // the client ahead gets its channel
		// The channel freed for the client ahead comes next to this client, and the video opens.
		waitFor(() -> a.videoOpened, 12000);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tztvideoviewshow_layout).getVisibility());
		// The activity then finishes by itself once the session ends, reporting success with the
		// urltrue URL.
		waitFor(a::isFinishing, 12000);
		assertResult(a, "0", OK);
	}

	@Test
	public void witnessArrivingStartsTheVideo() throws Exception {
		startBroker();
		// The witness leaves before the activity starts, so the first status poll finds an empty
		// room.
		witness("leave");
		final TztAnyChatVideoActivity a = start(null);
		queueText(a);
		other("WA0021");
		final TextView status = a.findViewById(R.id.tztvideoviewwait_waitstatus_text);
		// a status poll found the room without a witness; the next one is 5 s away
		waitFor(() -> status.getText().toString().equals("等待视频见证人开启视频!"), 12000);
		witness("enter");
		// The 3.5 s limit is shorter than the 5 s gap to the next poll, so the video must open
		// before that poll runs.
		waitFor(() -> a.videoOpened, 3500);
		waitFor(a::isFinishing, 12000);
		assertResult(a, "0", OK);
	}

	@Test
	public void witnessLeavingInterruptsTheVideo() throws Exception {
		startBroker();
		final TztAnyChatVideoActivity a = start(null);
		queueText(a);
		other("WA0021");
		waitFor(() -> a.videoOpened, 12000);
		witness("leave");
		final View wait = a.findViewById(R.id.tztvideoviewwait_layout);
		// After the witness leaves, the wait layout comes back and the show layout is hidden.
		waitFor(() -> wait.getVisibility() == View.VISIBLE, 3500);
		TextView status = a.findViewById(R.id.tztvideoviewwait_waitstatus_text);
		assertTrue(status.getText().toString().startsWith("您的视频见证已经被中止"));
		assertEquals(View.GONE, a.findViewById(R.id.tztvideoviewshow_layout).getVisibility());
	}

	@Test
	public void queueingAgainAfterAnInterruptionOpensTheVideo() throws Exception {
		// The broker starts without startBroker, so no other client is queued ahead.
		broker = new BrokerServer(18080);
		broker.start();
		// applies for the queue at once, with video marked opened as a session that the witness's leaving interrupted left it
		final TztAnyChatVideoActivity a = start("1", true);
		waitFor(() -> a.findViewById(R.id.tztvideoviewshow_layout).getVisibility() == View.VISIBLE, 12000);
	}

	@Test
	public void reservationLinkReturnsItsUrl() throws Exception {
		startBroker();
		TztAnyChatVideoActivity a = start(null);
		Spanned text = queueText(a);
		// The first clickable span in the queue line is the reservation link; clicking it returns
		// status "1" with yuyue.html under KH.
		ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
		assertEquals("预约客服", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
		link.onClick(null);
		assertResult(a, "1", KH + "yuyue.html");
	}

	@Test
	public void backAsksThenYesReturnsCancel() {
		AppConfig.ready = true; // set by MainActivity, which opens this screen
		TztAnyChatVideoActivity a = start(null);
		// NEGATIVE comes first and must leave the activity open; POSITIVE then has to finish it.
		// The reverse order would test the second dialog on an activity that is already finishing.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("确定退出手机开户吗?", shadowOf(dialog).getMessage().toString());
			dialog.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(button == DialogInterface.BUTTON_POSITIVE, a.isFinishing());
		}
		// Cancelling also marks the result intent with onCancelActivity = true.
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("onCancelActivity", false));
	}

	/** WA0037's open_status: its 3rd char 2 done, 4 QQ reservation, 3 failed (unless resumed), else apply */
	TztAnyChatVideoActivity status(String state, int mode, String open) {
		TztAnyChatVideoActivity a = start(state);
		// Builds a reply by hand with ErrorNo 0 and BinData carrying open_status. It goes straight
		// to the callback, so no broker is needed.
		TztNetWork.Packet p = new TztNetWork.Packet();
		p.setParam("ErrorNo", "0");
		p.setParam("BinData", "{\"error_no\":\"0\",\"open_status\":\"" + open + "\"}");
		new AnyChatVideoDataCallback(a, mode).onResponse(31001, null, p);
		// Idles the main looper so any UI work the callback posted runs before the caller checks
		// whether the activity is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void statusFlags() {
		// For example, "002" has 2 as its third character, which means done, so the activity
		// finishes with status "0" and OK.
		assertResult(status(null, 0, "002"), "0", OK);
		assertResult(status(null, 0, "004"), "1", KH + "qqyuyue.html");
		assertResult(status(null, 0, "003"), "1", KH + "videofail.html");
		// State "1" is the resumed case, so a third character of 3 no longer ends the activity.
		assertFalse(status("1", 0, "003").isFinishing());
		// In mode 1, "000" falls to the apply case and leaves the activity open, while "002" in
		// mode 1 still finishes as done.
		assertFalse(status(null, 1, "000").isFinishing());
		assertResult(status(null, 1, "002"), "0", OK);
	}
}
