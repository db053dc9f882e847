/*
 * Drives MainActivity end to end under Robolectric, with a local BrokerServer started once for the
 * class. Each test builds a fresh MainActivity from the intent that TztInitActivity.onLaunch
 * starts, then acts as a page would. page sends an action URL through the top WebView's client, js
 * reads the javascript: answer last loaded there, and dialog, click and message work the alert
 * dialogs. Work done off the main thread is awaited with waitFor, which keeps idling the main
 * looper. The camera is replaced by JpegCamera, so TztSelfPhoto gets a real picture.
 */
package com.zalravel.anychatvideo.android.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;

import broker.BrokerServer;

import cn.qualelia.sercurity.ProviderManager;

import com.zalravel.tzt.android.app.TztInitActivity;
import com.zalravel.tzt.android.app.TztSelfPhoto;
import com.zalravel.tzt.android.ini.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** TztInitActivity opens MainActivity with the broker stand-in running; pages act by navigating to action URLs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainJobsTest.JpegCamera.class)
public class MainJobsTest {
	static final String FAIL = "http://127.0.0.1:18080/kh/fail.html", OK = "http://127.0.0.1:18080/kh/ok.html";
	/**
	 * Static so that one server serves every test in the class.
	 */
	static BrokerServer broker;
	MainActivity main;

	/** The camera hands over a real 40x30 JPEG. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, data);
			jpeg.onPictureTaken(data.toByteArray(), null);
		}
	}

	@BeforeClass
	public static void startBroker() throws Exception {
		broker = new BrokerServer(BrokerServer.DEFAULT_PORT);
		broker.start();
	}

	@AfterClass
	public static void stopBroker() {
		broker.stop();
	}

	@Before
	public void start() {
		// Static state outlives each activity, so forcedUpdate, which the version check can set,
		// is reset before each test.
		MainActivity.forcedUpdate = false;
		// Clearing the singleton makes ProviderManager bind again to this test's application.
		ReflectionHelpers.setStaticField(ProviderManager.class, "instance", null);
		TztInitActivity init = Robolectric.buildActivity(TztInitActivity.class).setup().get();
		init.onLaunch();
		// MainActivity is built from the exact intent TztInitActivity started, so its extras reach
		// it.
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 400 times every 25 ms, about 10 seconds, idling the main looper between
		// checks so results posted from background threads run, then fails if the condition is
		// still false.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** What a page does: navigate its web view to the URL. */
	void page(String url) {
		WebView view = main.webView.getCurWebView();
		// The assertion requires dealUrl to consume the URL, as it does for every action URL.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
		idle();
	}

	String js() {
		// answer delivers results as a javascript: URL on the top view, so the last loaded URL is
		// the page's reply.
		return shadowOf(main.webView.getCurWebView()).getLastLoadedUrl();
	}

	static AlertDialog dialog() {
		// The looper is idled first because dialogs may be shown from posted tasks.
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		idle();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	/** Runs TztSelfPhoto on the capture intent: preview, tap; gives its result. */
	static Intent shoot(Intent capture) {
		TztSelfPhoto photo = Robolectric.buildActivity(TztSelfPhoto.class, capture).setup().get();
		SurfaceView preview = photo.findViewById(AppUtils.getViewId(photo, "tztselfphotoview"));
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// The fake holder does not call its callbacks itself, so surfaceCreated is fired by hand
		// to start the preview.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The tap takes the picture; JpegCamera answers synchronously, so the result is set and
		// the activity is finishing right after.
		preview.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
		assertTrue(photo.isFinishing());
		return shadowOf(photo).getResultIntent();
	}

	/** Start page under 退出开户, licence warning, newer version shows 新版本, Yes opens its address. */
	@Test
	public void mainScreen() throws Exception {
		// The first page is the one named by the tztinitadvurl system setting.
		assertEquals(main.appConfig.getSystemSetting("tztinitadvurl", 1), main.webView.getCurrWebTag());
		assertEquals("退出开户", main.titleBar.leftButton.getText().toString());
		// The licence warning shows first, since the provider holds no valid licence.
		assertEquals("安全组件未获授权", message(dialog()));
		// The right button appears once the version check running in the background has an answer.
		waitFor(() -> main.titleBar.rightButton.getVisibility() == View.VISIBLE);
		main.titleBar.rightButton.performClick();
		AlertDialog update = dialog();
		// The dialog names the broker's version, and Yes opens a browser on that version's update
		// address.
		assertTrue(message(update).contains(BrokerServer.VERSION));
		click(update, AlertDialog.BUTTON_POSITIVE);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().endsWith("/update/" + BrokerServer.VERSION));
		// a device without mobile radio still reports its network type
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		main.reportNetworkType();
		// The reported network type is stored as a JSON object under the SURFMETHOD request
		// parameter.
		assertTrue(new JSONObject(main.appConfig.getHttpServer().getParam("SURFMETHOD")).has("SURFMETHOD"));
	}

	/** Back goes back off the home page; on it No stays, Yes saves maxcount and finishes; a forced update opens its address. */
	@Test
	public void exit() throws Exception {
		String home = main.webView.getCurrWebTag();
		main.webView.loadUrl("http://127.0.0.1:18080/kh/step2.html");
		// The second page has no history, so back closes it and the start page is on top again.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(home, main.webView.getCurrWebTag());
		main.titleBar.leftButton.performClick();
		AlertDialog ask = dialog();
		assertEquals("确定退出手机开户吗?", message(ask));
		// No keeps the activity open.
		click(ask, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());

		waitFor(() -> main.titleBar.rightButton.getVisibility() == View.VISIBLE);
		// With the app version set to 0.9 the next check yields an update address, and Yes on the
		// exit question then opens it instead of finishing.
		main.appConfig.upVersion = "0.9";
		main.requestVersion();
		waitFor(() -> MainActivity.getUpdateUrl().length() > 0);
		main.titleBar.leftButton.performClick();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(MainActivity.getUpdateUrl(), shadowOf(main).getNextStartedActivity().getDataString());
		assertFalse(main.isFinishing());

		// With forcedUpdate cleared, Yes finishes the activity and saves maxCount.
		MainActivity.forcedUpdate = false;
		main.appConfig.maxCount = 5;
		main.titleBar.leftButton.performClick();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		main.appConfig.maxCount = 0;
		// Resetting to 0 and reloading reads back 5, which shows the value was stored and not
		// merely kept in the field.
		main.appConfig.loadMaxCount(main);
		assertEquals(5, main.appConfig.maxCount);
	}

	/** onPhotograph, 拍照 opens TztSelfPhoto, the picture is saved at val and the page reloads; upload sends it. */
	@Test
	public void idPhoto() throws Exception {
		// External storage is reported as mounted so the photo flow can run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String url = "http://127.0.0.1:18080/kh/photo.html?type=1";
		// url and val travel encoded and come back decoded through parseQuery.
		page("http://action:onPhotograph/?url=" + enc(url) + "&val=" + enc("idcard/front.jpg"));
		AlertDialog choice = dialog();
		// Item 1 is the gallery choice and starts ACTION_GET_CONTENT; the action is then repeated
		// to try item 0, the camera.
		assertEquals("图片库", choice.getListView().getAdapter().getItem(1));
		shadowOf(choice).clickOnItem(1);
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(main).getNextStartedActivity().getAction());
		page("http://action:onPhotograph/?url=" + enc(url) + "&val=" + enc("idcard/front.jpg"));
		shadowOf(dialog()).clickOnItem(0);
		Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
		// The capture intent must resolve to TztSelfPhoto, whose result is fed back as if the user
		// had taken the shot.
		assertEquals(TztSelfPhoto.class.getName(), main.getPackageManager().resolveActivity(capture, 0).activityInfo.name);
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, shoot(new Intent(capture)));
		idle();
		assertEquals(url + "&val=idcard/front.jpg", main.webView.getCurrWebTag());
		File saved = new File(main.getFilesDir(), "idcard/front.jpg");
		// The file at the val path under the app's files directory must decode as an image.
		assertNotNull(BitmapFactory.decodeFile(saved.getPath()));

		// val arrives percent-encoded and is decoded by parseQuery; action and path go on to the
		// server, while callback is dropped.
		page("http://action:onUpLoadImage/?val=idcard%2Ffront.jpg&action=31001&path=WA0011&callback=uploaded");
		waitFor(() -> js().startsWith("javascript:uploaded("));
		// The reply is the JSON object between the callback's parentheses.
		JSONObject reply = new JSONObject(js().substring("javascript:uploaded(".length(), js().length() - 1));
		// The reply's BinData is itself JSON, and its Volume must equal the saved file's length,
		// the number of bytes sent.
		assertEquals(String.valueOf(saved.length()), new JSONObject(reply.getString("BinData")).getString("Volume"));
	}

	/** A tap takes the picture, turned 90 degrees for rotateFlag 1, saved to the output path. */
	@Test
	public void selfPhoto() {
		File out = new File(main.getFilesDir(), "self.jpeg");
		// Orientation extra 1 turns the 40 by 30 capture by 90 degrees, so the saved picture is 30
		// wide and 40 high.
		shoot(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out))
				.putExtra("android.intent.extra.screenOrientation", 1));
		Bitmap saved = BitmapFactory.decodeFile(out.getPath());
		assertEquals(30, saved.getWidth());
		assertEquals(40, saved.getHeight());
	}

	/** The licence refuses the key pair; without cardId the page is told so; both load urlfalse. */
	@Test
	public void certRequest() throws Exception {
		// Key generation is refused under the licence, so a toast reports it and urlfalse loads.
		page("http://action:onCreateP10/?cardId=110101199001011234&digitalPwd=1&urltrue=" + enc(OK) + "&urlfalse=" + enc(FAIL));
		assertEquals("生成秘钥对失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(FAIL, main.webView.getCurrWebTag());
		// Without cardId the request stops early; the ?2 suffix tells this load apart from the
		// previous one.
		page("http://action:onCreateP10/?urltrue=" + enc(OK) + "&urlfalse=" + enc(FAIL + "?2"));
		assertEquals("身份证号不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(FAIL + "?2", main.webView.getCurrWebTag());
		// a certificate that neither parses as PKCS#7 nor imports loads urlfalse
		Map<String, String> params = new HashMap<>();
		params.put("cardId", "110101199001011234");
		params.put("urltrue", OK);
		params.put("urlfalse", FAIL + "?3");
		((CertApplyListener) main.cerRequestListener).processCertResponse(24, "{\"error_no\":\"0\",\"cert_content\":\"QUJD\"}", params);
		idle();
		assertEquals(FAIL + "?3", main.webView.getCurrWebTag());
		// certState must end at 1013, the value this path records.
		assertEquals(1013, main.certState);
	}

	/** No identity opens behind the licence, so urlfalse loads. */
	@Test
	public void certCheck() throws Exception {
		// The identity check fails under the licence, so urlfalse loads.
		page("http://action:onRequestCER/?cardId=110101199001011234&urltrue=" + enc(OK) + "&urlfalse=" + enc(FAIL));
		assertEquals(FAIL, main.webView.getCurrWebTag());
	}

	/** Saved cert values reach the page's callback; the licence gives no signature. */
	@Test
	public void pageQueries() throws Exception {
		// Keys are built with type 1 to match tztcerttype=1 in the action URLs below.
		main.savePref(main.buildKey("cert_dn", "1"), "CN=张三");
		main.savePref(main.buildKey("cert_sn", "1"), "0A1B");
		page("http://action:getCertDN/?tztcerttype=1&callback=dn");
		// A String answer arrives quoted as a JSON string.
		assertEquals("javascript:dn(\"CN=张三\")", js());
		page("http://action:getCertSN/?tztcerttype=1&callback=sn");
		assertEquals("javascript:sn(\"0A1B\")", js());
		page("http://action:getSignatureAddParam/?tztcerttype=1&callback=add");
		// getSignatureAddParam answers with a Map, which arrives as a JSON object holding the
		// saved dn and sn.
		JSONObject add = new JSONObject(js().substring("javascript:add(".length(), js().length() - 1));
		assertEquals("CN=张三", add.getString("cert_dn"));
		assertEquals("0A1B", add.getString("cert_sn"));
		page("http://action:getSignature/?concatString=abc&tztcerttype=1&callback=sig");
		// A null signature reaches the callback as a bare null.
		assertEquals("javascript:sig(null)", js());
	}
}
