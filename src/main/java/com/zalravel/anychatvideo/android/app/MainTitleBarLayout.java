/*
 * Title bar for the main activity, built in code as a row holding the left button, the title text,
 * a small progress spinner and the right button. initView creates and sizes these views and fills
 * the button info through setLeftButton and setRightButton. It then pushes that info into the
 * views with the update calls and adds the views in display order. Both buttons share the
 * inherited clickListener, and the right button and the spinner start invisible.
 */
package com.zalravel.anychatvideo.android.app;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalravel.tzt.android.ini.AppUtils;
import com.zalravel.tzt.android.widget.title.TztTitleBarLayoutView;

/**
 * 标题栏
 *
 */
class MainTitleBarLayout extends TztTitleBarLayoutView {
    final MainActivity activity;

    /**
     * The activity is stored after super(context) returns; initView does not read it.
     */
    MainTitleBarLayout(MainActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

	@Override
	protected void initView(Context context) {
        setGravity(Gravity.CENTER_VERTICAL);
        this.setBackgroundResource(AppUtils.getResId(getContext(), "tzt_titlebarbackground"));
        
        leftButton = new Button(getContext());
        // The left button's width comes from dip2px of 100, and its height wraps its content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dip2px(getContext(), 100), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // The white fill does not last, because setBackgroundResource(0) below clears the
        // background.
        leftButton.setBackgroundColor(Color.WHITE);
        leftButton.setLayoutParams(params);
        leftButton.setGravity(Gravity.CENTER);
        leftButton.setPadding(AppUtils.dip2px(getContext(), 10), 0, 0 , 0);
        //设置背景透明
        leftButton.setBackgroundResource(0);
        leftButton.setOnClickListener(clickListener);
        
        rightButton = new Button(getContext());
        // Width comes from dip2px of 85 and the height fills the bar, unlike the left button,
        // whose height wraps its content.
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(AppUtils.dip2px(getContext(), 85), android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        rightButton.setLayoutParams(params3);
        rightButton.setGravity(Gravity.CENTER);
        //设置背景透明
        rightButton.setBackgroundResource(0);
        rightButton.setOnClickListener(clickListener);
        // INVISIBLE keeps the button's slot in the row, so the title does not move when
        // MainUpdateShowRunnable makes it visible.
        rightButton.setVisibility(View.INVISIBLE);
        
        titleView = new TextView(getContext());
        //标题使用线性布局
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // A weight of 1 lets the title take all the width that the fixed-size buttons and spinner
        // leave.
        params2.weight = 1;
        params2.gravity = Gravity.CENTER;
        titleView.setLayoutParams(params2);
        
        //进度条
        progressBar = new ProgressBar(getContext());
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(AppUtils.dip2px(getContext(), 25), AppUtils.dip2px(getContext(), 25));
        progressBar.setLayoutParams(params4);
        // The 25-by-25 spinner is invisible rather than gone, so its space stays reserved.
        progressBar.setVisibility(View.INVISIBLE);
        
        // The info objects must be filled before the update calls copy them into the buttons and
        // title.
        setRightButton(getRightButtonInfo().getType());
        setLeftButton(getLeftButtonInfo().getType());
        updateRightButton(getRightButtonInfo());
        updateLeftButton(getLeftButtonInfo());
        updateTitle(getTitleInfo());
        // Views are added in the order they are shown: left button, title, spinner, right button.
        addView(leftButton);
        addView(titleView);
        addView(progressBar);
        addView(rightButton);
	}
	/**
	 * Only id 11 is handled, and it sets the exit background and the text "退出开户"; any other id
	 * leaves the left button info untouched, including its type.
	 */
	@Override
	public void setLeftButton(int id) {
		switch (id) {
		case 11:
		{
            int left = AppUtils.getResId(this.getContext(), "tzt_titlebarbtnbackground");
            getLeftButtonInfo().setType(id);
            getLeftButtonInfo().setBackgroundId(left);
            getLeftButtonInfo().setText("退出开户");
		}
			break;
		}
	}
	/**
	 * Whatever the id, the right button gets the new-version background and text; only the stored
	 * type follows the argument.
	 */
	@Override
	public void setRightButton(int id) {
        int right = AppUtils.getResId(this.getContext(), "tzt_titlebarbtnnewversion");
        getRightButtonInfo().setType(id);
        getRightButtonInfo().setBackgroundId(right);
        getRightButtonInfo().setText("新版本");
	}
}
