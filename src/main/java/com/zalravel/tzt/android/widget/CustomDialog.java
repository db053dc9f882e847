package com.zalravel.tzt.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message dialog that shows itself when built. Style 0 has the buttons 确定 (yesListener) and
 * 取消 (noListener); any other style has only 确定, which calls noListener.
 */
public class CustomDialog extends AlertDialog {

	public CustomDialog(Context context, int theme, String title, String msg, int style,
			DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener) {
		// theme is handed to AlertDialog as is.
		super(context, theme);
		setTitle(title);
		setMessage(msg);
		if (style == 0) {
			setButton(BUTTON_POSITIVE, "确定", yesListener);
			setButton(BUTTON_NEGATIVE, "取消", noListener);
		} else {
			setButton(BUTTON_NEGATIVE, "确定", noListener);
		}
		// The dialog shows itself in the constructor, so build it on the UI thread with an
		// activity context that is still running.
		show();
	}
}
