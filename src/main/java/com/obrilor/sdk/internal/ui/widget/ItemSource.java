/*
 * Sets out the contract that a list widget reads per position: the item count, two text fields and
 * an image.
 */
package com.obrilor.sdk.internal.ui.widget;

import android.graphics.drawable.Drawable;

public abstract class ItemSource {
	
	public abstract int getCount();
	
	public abstract String getSubtitle(int position);
	
	public abstract String getTitle2(int position);
	
	public abstract Drawable getDrawable(int position);
}
