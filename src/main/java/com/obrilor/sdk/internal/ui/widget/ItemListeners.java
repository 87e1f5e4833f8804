/*
 * Groups the position-based click, long-click and selection callbacks used by the item widgets.
 */
package com.obrilor.sdk.internal.ui.widget;

public class ItemListeners {
	public static interface OnItemClickListener {
		void onItemClick(int position);
	}
	
	public static interface OnItemLongClickListener {
		boolean onItemLongClick(int position);
	}
	
	public static interface OnItemSelectedListener {
		void onItemSelected(int position);
	}
}
