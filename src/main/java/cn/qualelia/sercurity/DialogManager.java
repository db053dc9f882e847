package cn.qualelia.sercurity;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 未授权提示：在Activity上弹出只有一个按钮的对话框，Activity存活期间每五分钟再提示一次，不叠加。
 */
public class DialogManager {

	Activity activity;
	private boolean showing = false;

	DialogManager(Activity activity) {
		this.activity = activity;
	}

	static void access$3800(DialogManager manager, boolean showing) {
		manager.showing = showing;
	}

	/**
	 * 在UI线程上提示一次，再由后台线程每五分钟提示。
	 */
	void start() {
		DialogManager$1 thread = new DialogManager$1(this);
		activity.runOnUiThread(new DialogManager$1$1(thread));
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
				.setPositiveButton("确定", new DialogManager$2(this))
				.setOnDismissListener(new DialogManager$3(this))
				.show();
		showing = true;
	}
}
