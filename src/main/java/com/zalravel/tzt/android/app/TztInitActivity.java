/*
 * Splash screen shown at startup. On the first create, when AppConfig holds more than one image
 * id, onCreate shows a swipeable image pager with an indicator. Otherwise it wires up a start
 * button and a 4-second timer, and both call onLaunch, which opens MainActivity and closes the
 * splash. On both paths a 1x1 web view loads the configured init URL against the shared HTTP
 * server. Pressing back finishes the activity and kills the process.
 */
package com.zalravel.tzt.android.app;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalravel.anychatvideo.android.app.MainActivity;
import com.zalravel.tzt.android.ini.AppUtils;
import com.zalravel.tzt.android.widget.viewflow.ViewFlow;
import com.zalravel.tzt.android.widget.viewflow.ViewFlowAdapter;
import com.zalravel.tzt.android.widget.viewflow.ViewFlowIndicator;
import com.zalravel.tzt.android.widget.webview.TztWebView;

public class TztInitActivity extends BaseActivity {

	ViewFlow viewFlow;
	float density;
	LinearLayout container;
	Button startButton;
	/**
	 * This flag makes sure onLaunch acts only once per activity instance.
	 */
	boolean launched;
	String tag;

	public TztInitActivity() {
	}

	// 加载基础UrlWebView--------------------------------------------------------------------------------------
    protected TztWebView initWebView;

    private void loadWebView(LinearLayout mainInitLayout) {
        initWebView = new TztWebView(mainInitLayout.getContext());
        // A 1x1 pixel size lets the page load without taking up visible space.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(1,
                1);
        param.weight = 1;
        initWebView.setLayoutParams(param);
        initWebView.setWebServer(appConfig.getHttpServer());
        initWebView.loadUrl(appConfig.getSystemSetting("tztiniturlhtsc", 1));
        mainInitLayout.addView(initWebView);
    }

	public void exitApp() {
		this.finish();
		// Killing the process also ends every other activity and all state held in this process.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Both the start button and the 4-second timer can call this; only the first call starts
	 * MainActivity.
	 */
	@Override
	public void onLaunch() {
		if (launched)
			return;
		launched = true;
		Intent intent = new Intent();
		intent.putExtra("fromintent", "TztInitActivity");
		intent.setClassName(this.getApplicationContext().getPackageName(),
                MainActivity.class.getName());
		startActivity(intent);
		finish();
	}


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppUtils.getLayoutId(this, "tzt_initmain"));
		container = (LinearLayout) findViewById(AppUtils.getViewId(
				this, "tztinitview"));
		// maxCount goes up on the pager path, so a later create with the same AppConfig finds
		// maxCount > 0 and takes the button and timer path.
		if (appConfig.maxCount <= 0 && appConfig.viewFlowIds != null
				&& appConfig.viewFlowIds.length > 1) {
			appConfig.maxCount++;
			DisplayMetrics metrics = getApplicationContext().getResources()
					.getDisplayMetrics();
			density = metrics.density;
			Rect rect = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
			int viewFlowLayoutHeight = (int) (10 * density);
			viewFlow = (ViewFlow) findViewById(AppUtils
					.getViewId(this, "tztviewflow"));
			String flowTag = viewFlow.getTag() == null ? "" : viewFlow.getTag()
					.toString();
			// 根据资源ID数组创建装配器并加载到ViewFlow中
			viewFlow.setAdapter(new ViewFlowAdapter(this,
					appConfig.viewFlowIds, rect, false, 0, 0,
					flowTag), 0);
			viewFlow.setVisibility(View.VISIBLE);// visible
			if (appConfig.viewFlowIds.length > 1) {
				// 创建Indicator
				ViewFlowIndicator indicator = new ViewFlowIndicator(this, density);
				// 为ViewFlow设置指示器
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, viewFlowLayoutHeight);
				// A negative top margin equal to the indicator's height (for example 10 dp = 20 px
				// at density 2) pulls it up over the view above it.
				param.setMargins(0, -viewFlowLayoutHeight, 0, 0);
				indicator.setLayoutParams(param);
				viewFlow.setFlowIndicator(indicator);
				// 添加到主Widget中
				container.addView(indicator);
			}
		} else {
			if (AppUtils.getViewId(this, "tzt_starttogo") > 0) {
				startButton = (Button) findViewById(AppUtils
						.getViewId(this, "tzt_starttogo"));
				if (startButton != null) {
					startButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							onLaunch();
						}
					});
				}
			}
			// The timer still fires after the button has been pressed; by then launched is set, so
			// the second call does nothing.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					onLaunch();
				}
			}, 4000); // 4秒钟跳转
		}

		// This runs on both paths, after the pager or the timer has been set up.
		loadWebView(container);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back on key down exits the app; any other back action and every other key go to the
			// default handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				exitApp();
				return false;
			}
			return super.onKeyDown(keyCode, event);
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
