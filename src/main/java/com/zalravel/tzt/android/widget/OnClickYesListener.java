package com.zalravel.tzt.android.widget;

/**
 * Called when the user confirms a TztConfirmDialog.
 */
public interface OnClickYesListener {
	/**
	 * Called from the dialog's button click on the UI thread.
	 */
	void onClickYes();
}
