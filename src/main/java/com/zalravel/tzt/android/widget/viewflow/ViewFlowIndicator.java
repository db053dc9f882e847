package com.zalravel.tzt.android.widget.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A row of dots, one per page of its ViewFlow, centred; the shown page's dot is filled dark, the
 * others light.
 */
public class ViewFlowIndicator extends View {
	/**
	 * Null until setViewFlow is called; onDraw draws nothing while it is null.
	 */
	private ViewFlow viewFlow;
	private float radius;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewFlowIndicator(Context context, float density) {
		super(context);
		// Radius in pixels is 3 density-independent units, so dots keep their size across screen
		// densities.
		radius = 3 * density;
	}

	void setViewFlow(ViewFlow viewFlow) {
		this.viewFlow = viewFlow;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewFlow == null) {
			return;
		}
		int count = viewFlow.getCount();
		float step = radius * 4;
		// Centres the row of count-1 gaps. For example, width 100 and radius 3 give step 12, and 3
		// dots sit at 38, 50 and 62.
		float x = (getWidth() - step * (count - 1)) / 2;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == viewFlow.getSelectedItemPosition() ? Color.rgb(0x1e, 0x5a, 0xa8)
					: Color.rgb(0xc8, 0xc8, 0xc8));
			canvas.drawCircle(x + step * i, getHeight() / 2f, radius, paint);
		}
	}
}
