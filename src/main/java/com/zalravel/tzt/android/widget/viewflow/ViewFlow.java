package com.zalravel.tzt.android.widget.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one page of its adapter at a time; a swipe to the left shows the next page, to the right
 * the previous one, stopping at either end. The indicator follows the shown page.
 */
public class ViewFlow extends FrameLayout {
	private Adapter adapter;
	private ViewFlowIndicator indicator;
	private int position;
	private float downX;
	private int touchSlop;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A movement of at most touchSlop counts as a tap, not a swipe.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter, int position) {
		this.adapter = adapter;
		setSelection(position);
	}

	public void setFlowIndicator(ViewFlowIndicator indicator) {
		this.indicator = indicator;
		indicator.setViewFlow(this);
	}

	public int getCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	public int getSelectedItemPosition() {
		return position;
	}

	/**
	 * Shows the page at position, kept within the adapter's pages.
	 */
	public void setSelection(int position) {
		// With no adapter or no pages, the position and the shown page stay as they are.
		if (adapter == null || adapter.getCount() <= 0) {
			return;
		}
		// Clamped to the pages there are: -1 gives the first page, and a count or more gives the
		// last.
		this.position = Math.max(0, Math.min(position, adapter.getCount() - 1));
		// Each selection builds a new page view and drops the old one.
		removeAllViews();
		addView(adapter.getView(this.position, null, this));
		if (indicator != null) {
			indicator.invalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Recorded here so a swipe that starts on a child page is measured from its
			// touch-down.
			downX = event.getX();
		}
		// 横向滑动时由ViewFlow处理
		return event.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(event.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			// A finger moving left gives a negative dx and shows the next page. At either end
			// setSelection keeps the current page.
			if (dx < -touchSlop) {
				setSelection(position + 1);
			} else if (dx > touchSlop) {
				setSelection(position - 1);
			}
			break;
		}
		// Always consumes the touch, so the following ACTION_UP reaches this view.
		return true;
	}
}
