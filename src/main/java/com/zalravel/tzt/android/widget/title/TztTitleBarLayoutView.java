package com.zalravel.tzt.android.widget.title;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A title bar: a left button, a title, a progress spinner and a right button. Subclasses build the
 * views in initView and fill the button infos in setLeftButton/setRightButton; refresh shows the
 * infos. The left button calls TitleBarListener.onLeftClick, the title onCenterClick, and the right
 * button TitleBarMenuListener.onCenterClick.
 */
public abstract class TztTitleBarLayoutView extends LinearLayout {

	/**
	 * What one item of the bar shows.
	 */
	public static class ItemInfo {
		private int type;
		private int backgroundId;
		private String text = "";

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getBackgroundId() {
			return backgroundId;
		}

		public void setBackgroundId(int backgroundId) {
			this.backgroundId = backgroundId;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	public Button leftButton;
	public Button rightButton;
	public TextView titleView;
	public ProgressBar progressBar;

	private TitleBarListener titleBarListener;
	private TitleBarMenuListener titleBarMenuListener;
	private int style;
	private ItemInfo leftButtonInfo = new ItemInfo();
	private ItemInfo rightButtonInfo = new ItemInfo();
	private ItemInfo titleInfo = new ItemInfo();

	protected View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// position is 0 for the left button, 1 for the title and 2 for the right button.
			if (view == leftButton && titleBarListener != null) {
				titleBarListener.onLeftClick(view, 0);
			} else if (view == titleView && titleBarListener != null) {
				titleBarListener.onCenterClick(view, 1);
			} else if (view == rightButton && titleBarMenuListener != null) {
				titleBarMenuListener.onCenterClick(view, 2);
			}
		}
	};

	public TztTitleBarLayoutView(Context context) {
		super(context);
		// initView runs inside this constructor, before any subclass fields are set, so it must
		// not rely on them.
		initView(context);
		// Only the title is wired here. The buttons reach the listeners only if initView sets
		// clickListener on them.
		titleView.setOnClickListener(clickListener);
	}

	/**
	 * Builds leftButton, titleView, progressBar and, where the bar has one, rightButton.
	 */
	protected abstract void initView(Context context);

	public abstract void setLeftButton(int type);

	public abstract void setRightButton(int type);

	public ItemInfo getLeftButtonInfo() {
		return leftButtonInfo;
	}

	public ItemInfo getRightButtonInfo() {
		return rightButtonInfo;
	}

	public ItemInfo getTitleInfo() {
		return titleInfo;
	}

	public void updateLeftButton(ItemInfo info) {
		updateButton(leftButton, info);
	}

	public void updateRightButton(ItemInfo info) {
		updateButton(rightButton, info);
	}

	private void updateButton(Button button, ItemInfo info) {
		// A bar without this button has it null, and the button is skipped.
		if (button != null) {
			button.setText(info.getText());
			// An id of 0 means no background, and the button keeps its current one.
			if (info.getBackgroundId() > 0) {
				button.setBackgroundResource(info.getBackgroundId());
			}
		}
	}

	public void updateTitle(ItemInfo info) {
		// Needs titleView, so initView must create it.
		titleView.setText(info.getText());
	}

	public void setTitle(String title) {
		// Also stored in titleInfo, so a later refresh keeps this title.
		titleInfo.setText(title);
		updateTitle(titleInfo);
	}

	public void refresh() {
		updateLeftButton(leftButtonInfo);
		updateRightButton(rightButtonInfo);
		updateTitle(titleInfo);
	}

	/**
	 * The style is the button type initLayout gives the left button.
	 */
	public void setStyle(int style) {
		this.style = style;
	}

	public void initLayout() {
		// The left button is set from style before the views are refreshed, so call setStyle
		// before this.
		setLeftButton(style);
		refresh();
	}

	public void setTitleBarListener(TitleBarListener listener) {
		titleBarListener = listener;
	}

	public void setTitleBarMenuListener(TitleBarMenuListener listener) {
		titleBarMenuListener = listener;
	}

	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		// INVISIBLE keeps the spinner's space, so the layout does not shift.
		progressBar.setVisibility(View.INVISIBLE);
	}
}
