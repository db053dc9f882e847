package com.zalravel.tzt.android.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Acts on the activity's current dialogTask: 0 sets the title bar text (an empty text shows the
 * web page's title), 1, 3 and -1 show a toast (long when step > 0), 2 shows an alert.
 */
class BaseMessageHandler extends Handler {
	final BaseActivity activity;

	BaseMessageHandler(BaseActivity activity) {
		// Bound to the main looper, so toasts, alerts and title changes run on the UI thread
		// whatever thread sends the message.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		// The message itself is not read: the task that is current when the message is handled is
		// acted on, so re-sent messages repeat it.
		DialogTask task = activity.dialogTask;
		if (task == null) {
			return;
		}
		// Other types are ignored.
		switch (task.type) {
		case 0:
			String title = task.title;
			if ((title == null || title.length() <= 0) && activity.webView != null) {
				title = activity.webView.getTitle();
			}
			if (activity.titleBar != null) {
				activity.titleBar.setTitle(title);
			}
			break;
		case 1:
		case 3:
		case -1:
			Toast.makeText(activity, task.msg,
					task.step > 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			break;
		case 2:
			activity.showAlert(task.type, task.step, task.title, task.msg);
			break;
		}
	}
}
