package com.zalravel.tzt.android.widget.viewflow;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalravel.tzt.android.app.BaseActivity;
import com.zalravel.tzt.android.ini.AppUtils;

/**
 * One guide page per key K: the drawable named tag + K, sized to rect. Tapping the last page calls
 * the activity's onLaunch(). With fitCenter the picture keeps its proportions, else it fills the
 * page; the paddings go round it.
 */
public class ViewFlowAdapter extends BaseAdapter {
	private final BaseActivity activity;
	private final int[] keys;
	private final Rect rect;
	private final boolean fitCenter;
	private final int paddingX;
	private final int paddingY;
	private final String tag;

	public ViewFlowAdapter(BaseActivity activity, int[] keys, Rect rect, boolean fitCenter,
			int paddingX, int paddingY, String tag) {
		this.activity = activity;
		this.keys = keys;
		this.rect = rect;
		this.fitCenter = fitCenter;
		this.paddingX = paddingX;
		this.paddingY = paddingY;
		this.tag = tag;
	}

	public int getCount() {
		return keys.length;
	}

	public Object getItem(int position) {
		return keys[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view every time. convertView is not reused.
		ImageView image = new ImageView(activity);
		// Every page gets rect's size, whatever the picture's own size.
		image.setLayoutParams(new ViewGroup.LayoutParams(rect.width(), rect.height()));
		image.setScaleType(fitCenter ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
		image.setPadding(paddingX, paddingY, paddingX, paddingY);
		// E.g. tag "guide" and key 3 look up the drawable guide3. A missing name gives id 0 and no
		// picture.
		image.setImageResource(AppUtils.getResId(activity, tag + keys[position]));
		// Only the last page reacts to a tap.
		if (position == keys.length - 1) {
			// 最后一页点击进入
			image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					activity.onLaunch();
				}
			});
		}
		return image;
	}
}
