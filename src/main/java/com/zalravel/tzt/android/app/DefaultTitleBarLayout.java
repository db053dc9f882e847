/*
 * Builds the base activity's title bar in code as a row of three views: a fixed-width left button,
 * a title that takes the remaining width, and a small spinner that starts hidden. Background
 * resources are looked up by name through AppUtils, and sizes are converted from dip to pixels.
 * Only the left button gets the inherited click listener.
 */
package com.zalravel.tzt.android.app;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalravel.tzt.android.ini.AppUtils;
import com.zalravel.tzt.android.widget.title.TztTitleBarLayoutView;

/**
 * 标题栏: the base activity's title bar, a left button, the title and a progress spinner; it has no
 * right button.
 */
class DefaultTitleBarLayout extends TztTitleBarLayoutView {
	final BaseActivity activity;

	DefaultTitleBarLayout(BaseActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected void initView(Context context) {
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(AppUtils.getResId(context, "tzt_titlebarbackground"));

		leftButton = new Button(context);
		leftButton.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dip2px(context, 100),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Removes the button's default background.
		leftButton.setBackgroundResource(0);
		leftButton.setOnClickListener(clickListener);

		titleView = new TextView(context);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the title fill the width left by the 100dp button and the 25dp spinner,
		// which keeps the spinner at the far end.
		titleParams.weight = 1;
		titleView.setLayoutParams(titleParams);
		titleView.setGravity(Gravity.CENTER);

		progressBar = new ProgressBar(context);
		progressBar.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dip2px(context, 25),
				AppUtils.dip2px(context, 25)));
		// INVISIBLE rather than GONE keeps the spinner's 25dp slot, so the title does not shift
		// when the spinner appears.
		progressBar.setVisibility(View.INVISIBLE);

		addView(leftButton);
		addView(titleView);
		addView(progressBar);
	}

	/**
	 * Type 11 is the exit button; other types leave the left button info unchanged.
	 */
	@Override
	public void setLeftButton(int type) {
		if (type == 11) {
			getLeftButtonInfo().setType(type);
			getLeftButtonInfo().setBackgroundId(AppUtils.getResId(getContext(), "tzt_titlebarbtnbackground"));
			getLeftButtonInfo().setText("退出开户");
		}
	}

	@Override
	public void setRightButton(int type) {
		// Any type is stored as given, though this layout adds no right button view.
		getRightButtonInfo().setType(type);
	}
}
