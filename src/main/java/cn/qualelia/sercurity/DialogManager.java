/*
 * Shows a one-button not-authorized alert on an activity and repeats it while the activity lives.
 * start() posts one refresh to the UI thread and starts a daemon RefreshThread that posts another
 * every five minutes until the activity is finishing. The showing flag keeps a new alert from
 * stacking on one still open: refresh() sets it when it shows a dialog, and DismissListener clears
 * it.
 */
package cn.qualelia.sercurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 未授权提示：在Activity上弹出只有一个按钮的对话框，Activity存活期间每五分钟再提示一次，不叠加。
 */
public class DialogManager {

	Activity activity;
	private boolean showing = false;

	DialogManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Static so that DismissListener can clear the private flag; refresh and the dismiss callback
	 * both run on the UI thread.
	 */
	static void setShowing(DialogManager manager, boolean showing) {
		manager.showing = showing;
	}

	/**
	 * 在UI线程上提示一次，再由后台线程每五分钟提示。
	 */
	void start() {
		RefreshThread thread = new RefreshThread(this);
		activity.runOnUiThread(new RefreshRunnable(thread));
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * 没有正在显示的提示时才弹出。
	 */
	void refresh() {
		if (showing || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("安全组件未获授权")
				.setPositiveButton("确定", new ConfirmClickListener(this))
				.setOnDismissListener(new DismissListener(this))
				.show();
		// Set after show(), so later refreshes return early until the dismiss listener clears the
		// flag.
		showing = true;
	}

	static final class RefreshThread extends Thread {
		DialogManager owner;

		RefreshThread(DialogManager manager) {
			this.owner = manager;
		}

		@Override
		public final void run() {
			// refresh on the UI thread every five minutes while the activity is alive; ends once it finishes
			while (true) {
				try {
					Thread.sleep(300000);
					// Checked after each sleep, so the thread ends within five minutes of the
					// activity finishing. An interrupt is only logged, and the loop keeps going.
					if (this.owner.activity.isFinishing()) return;
					this.owner.activity.runOnUiThread(new RefreshRunnable(this));
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	static final class RefreshRunnable implements Runnable {
		private RefreshThread owner;

		RefreshRunnable(RefreshThread thread) {
			this.owner = thread;
		}

		@Override
		public final void run() {
			this.owner.owner.refresh();
		}
	}

	static final class ConfirmClickListener implements DialogInterface.OnClickListener {
		/**
		 * The button does nothing itself, but closing the dialog through it still triggers
		 * DismissListener.
		 */
		ConfirmClickListener(DialogManager manager) {
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
		}
	}

	static final class DismissListener implements DialogInterface.OnDismissListener {
		private DialogManager owner;

		DismissListener(DialogManager manager) {
			this.owner = manager;
		}

		@Override
		public final void onDismiss(DialogInterface dialog) {
			// Every dismissal, however triggered, calls setShowing with false for the owning manager.
			DialogManager.setShowing(this.owner, false);
		}
	}
}
