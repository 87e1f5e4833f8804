package com.obrilor.sdk.internal.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.sdk.account1.R;

/**
 * A row of tabs for a TV remote: one focusable title per item of the adapter, with the item's
 * badge after it. Moving the focus onto another tab selects it and tells the listener.
 */
public class TvTabIndicator extends LinearLayout {

	public static interface OnItemSelectedListener {
		/**
		 * @param view     the selected tab
		 * @param position the tab's place in the row
		 * @param item     the item's place in the adapter
		 */
		void onItemSelected(View view, int position, int item);
	}

	private OnItemSelectedListener itemSelectedListener;
	private int selectedPosition = 0;

	public TvTabIndicator(Context context) {
		this(context, null);
	}

	public TvTabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.itemSelectedListener = listener;
	}

	/**
	 * Builds one tab per item; the first is selected.
	 */
	public void setAdapter(ItemSource adapter) {
		removeAllViews();
		selectedPosition = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setId(R.id.tab_title);
			tab.setText(adapter.getTitle2(i));
			tab.setTextColor(Color.WHITE);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimensionPixelSize(R.dimen.common_32px_text_size));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(30, 12, 30, 12);
			Drawable badge = adapter.getDrawable(i);
			if (badge != null) {
				tab.setCompoundDrawablesWithIntrinsicBounds(null, null, badge, null);
			}
			tab.setFocusable(true);
			tab.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// A focused tab is orange; the selected one stays gray while the focus is
					// elsewhere.
					v.setBackgroundColor(hasFocus ? 0xFFEB6100
							: position == selectedPosition ? 0x66EEEEEE : Color.TRANSPARENT);
					if (hasFocus && position != selectedPosition) {
						int old = selectedPosition;
						selectedPosition = position;
						if (getTabView(old) != null) {
							getTabView(old).setBackgroundColor(Color.TRANSPARENT);
						}
						if (itemSelectedListener != null) {
							itemSelectedListener.onItemSelected(v, position, position);
						}
					}
				}
			});
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 20;
			lp.rightMargin = 20;
			addView(tab, lp);
		}
	}

	public View getTabView(int position) {
		return getChildAt(position);
	}

	/** Puts the focus on the selected tab. */
	public void gainFocus() {
		View tab = getTabView(selectedPosition);
		if (tab != null) {
			tab.requestFocus();
		}
	}

	/** Takes the focus off the tabs. */
	public void resetFocus() {
		View focused = findFocus();
		if (focused != null) {
			focused.clearFocus();
		}
	}
}
