package com.zalravel.tzt.android.app;

import android.content.Context;

import com.zalravel.tzt.android.ini.AppUtils;

/**
 * The info page's title bar: its left button (type 11) is a back button.
 */
class WebTitleBarLayout extends DefaultTitleBarLayout {

	WebTitleBarLayout(Activity10061 activity, Context context) {
		super(activity, context);
	}

	@Override
	public void setLeftButton(int type) {
		// Only type 11 sets up the left button. Any other type leaves its info as it was.
		if (type == 11) {
			getLeftButtonInfo().setType(type);
			getLeftButtonInfo().setBackgroundId(AppUtils.getResId(getContext(), "tzt_titlebarbtnbackground"));
			getLeftButtonInfo().setText("返回");
		}
	}
}
