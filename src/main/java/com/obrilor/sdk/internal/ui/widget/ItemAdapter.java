/*
 * Serves a list of ChannelTabItem objects through the ItemSource interface, taking count, title
 * and drawable from the list and returning no subtitles.
 */
package com.obrilor.sdk.internal.ui.widget;

import android.graphics.drawable.Drawable;

import java.util.List;

public class ItemAdapter extends ItemSource {
	
	/**
	 * Starts as null, so setItems must run before any getter is called.
	 */
	List<ChannelTabItem> items;
	
	public void setItems(List<ChannelTabItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String getSubtitle(int position) {
		return null;
	}

	@Override
	public String getTitle2(int position) {
		return items.get(position).getTitle();
	}

	@Override
	public Drawable getDrawable(int position) {
		return items.get(position).getDrawable();
	}

}
