package com.obrilor.sdk.internal.ui.widget;

import android.graphics.drawable.Drawable;

/**
 * One tab of the pay gateway indicator: its title and an optional badge.
 */
public class ChannelTabItem {

	private String title;
	private Drawable drawable;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
}
