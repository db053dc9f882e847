package com.zalravel.tzt.android.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalravel.tzt.android.app.BaseActivity;

/**
 * A list dialog that shows itself when built; choosing item i calls the activity's
 * onStatus(type, i).
 */
public class TztChoiceDialog {

	public TztChoiceDialog(final BaseActivity activity, final int type, String title,
			String[] items, int theme) {
		// Shown at once. AlertDialog closes the list by itself after a choice.
		new AlertDialog.Builder(activity, theme).setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the zero-based index into items.
						activity.onStatus(type, which);
					}
				}).show();
	}
}
