package com.zalravel.tzt.android.widget.title;

import android.view.View;

/**
 * The title bar's menu: onCenterClick for its right button.
 */
public interface TitleBarMenuListener {
	/**
	 * The title bar only calls onCenterClick, with position 2.
	 */
	void onLeftClick(View view, int position);

	void onCenterClick(View view, int position);

	void onRightClick(View view, int position);
}
