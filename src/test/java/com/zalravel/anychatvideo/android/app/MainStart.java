/*
 * Drives one full app start against a local broker and prints what appears instead of asserting
 * it. The broker starts first, and TztInitActivity is set up. If its guide is showing, the last
 * guide page is tapped. The main looper then runs for 4 s, and MainActivity is built from the
 * intent the init activity started. The test waits for the title bar, then prints the title bar,
 * the loaded URL and any alert dialogs still showing.
 */
package com.zalravel.anychatvideo.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import broker.BrokerServer;

import com.zalravel.tzt.android.app.TztInitActivity;
import com.zalravel.tzt.android.ini.AppUtils;
import com.zalravel.tzt.android.widget.viewflow.ViewFlow;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (not run by default): the broker stand-in, TztInitActivity until it opens MainActivity
 * (tapping the last guide page on a first start), then what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainStart {
	@Test
	public void start() throws Exception {
		// The finally block stops the broker even when a step throws, so the port is released for
		// the next run.
		BrokerServer broker = new BrokerServer(BrokerServer.DEFAULT_PORT);
		broker.start();
		try {
			TztInitActivity init = Robolectric.buildActivity(TztInitActivity.class).setup().get();
			ViewFlow guide = init.findViewById(AppUtils.getViewId(init, "tztviewflow"));
			System.out.println("TztInitActivity: " + (guide.getVisibility() == View.VISIBLE ? guide.getCount() + " guide pages" : "start button"));
			if (guide.getVisibility() == View.VISIBLE) {
				// After setSelection the ViewFlow's child 0 holds the chosen page, as
				// WidgetsJobsTest.launch also relies on, so the click lands on the last page.
				guide.setSelection(guide.getCount() - 1);
				guide.getChildAt(0).performClick();
			}
			// Four seconds also covers the case with no guide, where the start timer opens
			// MainActivity after 4 s.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
			// Waits at most 40 × 50 ms = 2 s for the right button to appear, idling the main
			// looper each pass so posted work runs. If the button never appears, the loop ends
			// without failing and the button is left out of the printout.
			for (int i = 0; i < 40 && main.titleBar.rightButton.getVisibility() != View.VISIBLE; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("activity: " + main.getClass().getName());
			System.out.println("title bar: [" + main.titleBar.leftButton.getText() + "] " + main.titleBar.titleView.getText()
					+ (main.titleBar.rightButton.getVisibility() == View.VISIBLE ? " [" + main.titleBar.rightButton.getText() + "]" : ""));
			System.out.println("loaded URL: " + main.webView.getCurrWebTag());
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				// Only alert dialogs that are still showing are printed; dismissed ones stay in
				// the shown list.
				if (dialog instanceof android.app.AlertDialog && dialog.isShowing()) {
					System.out.println("dialog: " + shadowOf((android.app.AlertDialog) dialog).getMessage());
				}
			}
		} finally {
			broker.stop();
		}
	}
}
