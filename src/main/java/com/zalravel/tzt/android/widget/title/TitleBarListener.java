package com.zalravel.tzt.android.widget.title;

import android.view.View;

/**
 * Clicks on a title bar: onLeftClick for its left button, onCenterClick for its title.
 */
public interface TitleBarListener {
	void onLeftClick(View view, int position);

	void onCenterClick(View view, int position);

	/**
	 * TztTitleBarLayoutView never calls this. Its right button goes to TitleBarMenuListener.
	 */
	void onRightClick(View view, int position);
}
