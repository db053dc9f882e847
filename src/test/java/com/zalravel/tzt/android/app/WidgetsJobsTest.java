/*
 * Covers the start screen, the info page and the message types shared by the base activity. The
 * start screen is TztInitActivity, built fresh for each start case. The test steers it through
 * AppConfig.maxCount, simulated swipes and the main looper clock, and checks that MainActivity is
 * started while the start screen finishes. The info page is Activity10061, opened with a url
 * extra. Its WebViewClient and back key are driven directly, and its postMessage types are checked
 * through the toasts and alert dialogs they show.
 */
package com.zalravel.tzt.android.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalravel.anychatvideo.android.app.MainActivity;
import com.zalravel.tzt.android.base.AppConfig;
import com.zalravel.tzt.android.ini.AppUtils;
import com.zalravel.tzt.android.widget.title.TztTitleBarLayoutView;
import com.zalravel.tzt.android.widget.viewflow.ViewFlowIndicator;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The launch, the info page and the base activity's message types. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsJobsTest {
	static final String PAGE = "http://127.0.0.1:18080/kh/info.html";

	static Activity10061 info(String url) {
		// Activity10061 reads the page to show from its url extra.
		return Robolectric.buildActivity(Activity10061.class, new Intent().putExtra("url", url)).setup().get();
	}

	static void back(BaseActivity activity) {
		// Sends only the key-down event, which is where the activities handle back.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static TztInitActivity init() {
		return Robolectric.buildActivity(TztInitActivity.class).setup().get();
	}

	static void assertOpensMain(Activity activity) {
		// MainActivity must be the next started activity, and the starter must also be finishing.
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	static void touch(View view, int action, float x) {
		// Down and event times are 0 and y is fixed at 50, so only x and the action vary.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 50, 0));
	}

	/** The first start shows the guide pages with the indicator, a swipe turns them, the last page opens MainActivity; later starts open it by the start button or after 4 s; back exits. */
	@Test
	public void launch() {
		AppConfig.setContext(RuntimeEnvironment.getApplication());
		AppConfig.getInstance().maxCount = 0; // 首次启动
		TztInitActivity first = init();
		assertEquals(View.VISIBLE, first.viewFlow.getVisibility());
		// The indicator is the container's second child, directly after the ViewFlow.
		assertTrue(first.container.getChildAt(1) instanceof ViewFlowIndicator);
		for (int i = 1; i <= 3; i++) { // 向左滑动两次, 第三次停在最后一页
			// Each gesture drags from x 300 to x 100, a 200 px move to the left.
			touch(first.viewFlow, MotionEvent.ACTION_DOWN, 300);
			touch(first.viewFlow, MotionEvent.ACTION_MOVE, 100);
			touch(first.viewFlow, MotionEvent.ACTION_UP, 100);
		}
		// After the swipes, child 0 holds the page on screen, whose image must be tzt_guide3.
		ImageView page = (ImageView) first.viewFlow.getChildAt(0);
		assertEquals(AppUtils.getResId(first, "tzt_guide3"), shadowOf(page.getDrawable()).getCreatedFromResId());
		page.performClick();
		assertOpensMain(first);

		TztInitActivity later = init();
		// On later starts, viewFlow is left null and the start button is shown instead.
		assertNull(later.viewFlow);
		later.startButton.performClick();
		assertOpensMain(later);
		// Even 4 s after the button was used, the timer starts nothing more.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS); // the timer opens no second one
		assertNull(shadowOf(later).getNextStartedActivity());
		TztInitActivity waiting = init();
		// At 3 s the activity is still open; one more second, 4 s in all, lets the timer open
		// MainActivity.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(waiting.isFinishing());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertOpensMain(waiting);
		TztInitActivity exiting = init();
		back(exiting);
		assertTrue(exiting.isFinishing());
	}

	/** A page's OnActionPageType 10061 opens the info page under its title bar; back walks its history, then closes. */
	@Test
	public void infoPage() {
		Activity10061 first = info("http://127.0.0.1:18080/kh/index.html");
		WebView page = first.webView.getCurWebView();
		// Colons and slashes in PAGE are percent-encoded, so the whole URL passes through as the
		// url query value.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://action:OnActionPageType/?pagetype=10061&url=" + PAGE.replace(":", "%3A").replace("/", "%2F"));
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(Activity10061.class.getName(), next.getComponent().getClassName());
		Activity10061 activity = Robolectric.buildActivity(Activity10061.class, next).setup().get();
		LinearLayout layout = (LinearLayout) activity.findViewById(AppUtils.getViewId(activity, "tztinfoview"));
		TztTitleBarLayoutView bar = (TztTitleBarLayoutView) layout.getChildAt(0);
		assertEquals("返回", bar.leftButton.getText().toString());
		// The web view sits directly under the title bar as the layout's second child.
		assertSame(activity.webView, layout.getChildAt(1));
		assertEquals(PAGE, activity.webView.getCurrWebTag());
		page = activity.webView.getCurWebView();
		assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
		// 页面内的链接在同一页面中打开
		String link = "http://127.0.0.1:18080/kh/step2.html";
		// Returning false keeps the link in the same WebView instead of opening another activity.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
		// With two entries in history, the first back steps back to PAGE and leaves nothing to go
		// back to. The second back then closes the activity.
		shadowOf(page).pushEntryToHistory(PAGE);
		shadowOf(page).pushEntryToHistory(link);
		back(activity);
		assertFalse(activity.isFinishing());
		assertFalse(activity.webView.canGoBack());
		back(activity);
		assertTrue(activity.isFinishing());
	}

	/** Message types: 0 sets the title bar text, 1/3/-1 show a toast, 2 an alert; the title's left button closes the info page. */
	@Test
	public void messageTypes() {
		Activity10061 activity = info(PAGE);
		// showMessage goes through the main looper, so the title only changes after idling.
		activity.showMessage("开户资料");
		ShadowLooper.idleMainLooper();
		assertEquals("开户资料", activity.titleBar.titleView.getText().toString());
		// typeToast, typeWait and typeError each show their last argument as a toast.
		for (int type : new int[] { activity.typeToast, activity.typeWait, activity.typeError }) {
			activity.postMessage(type, 0, "", "toast" + type);
			ShadowLooper.idleMainLooper();
			assertEquals("toast" + type, ShadowToast.getTextOfLatestToast());
		}
		// typeDialog shows an alert whose message is the last argument; the third argument is
		// passed as the title.
		activity.postMessage(activity.typeDialog, 0, "标题", "内容");
		ShadowLooper.idleMainLooper();
		assertEquals("内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		activity.titleBar.leftButton.performClick();
		assertTrue(activity.isFinishing());
	}
}
