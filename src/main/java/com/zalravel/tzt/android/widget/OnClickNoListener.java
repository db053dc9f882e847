package com.zalravel.tzt.android.widget;

/**
 * Called when the user declines a TztConfirmDialog.
 */
public interface OnClickNoListener {
	/**
	 * Called from the dialog's button click on the UI thread.
	 */
	void onClickNo();
}
