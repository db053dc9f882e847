/*
 * Adapts the two listener interfaces to CustomDialog's button callbacks; the dialog shows itself
 * during super.
 */
package com.zalravel.tzt.android.widget;

import android.content.Context;
import android.content.DialogInterface;

/**
 * A CustomDialog whose buttons call an OnClickYesListener and an OnClickNoListener.
 */
public class TztConfirmDialog extends CustomDialog {

	public TztConfirmDialog(Context context, int theme, String title, String msg, int style,
			final OnClickYesListener yesListener, final OnClickNoListener noListener) {
		// For any style other than 0 only the second adapter is wired, so the single 确定 button
		// calls onClickNo.
		super(context, theme, title, msg, style, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The listener backing a shown button must not be null.
				yesListener.onClickYes();
			}
		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				noListener.onClickNo();
			}
		});
	}
}
