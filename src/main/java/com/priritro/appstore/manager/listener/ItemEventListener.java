package com.priritro.appstore.manager.listener;

import android.view.View;

/**
 * Clicks and focus changes on the tiles of a list.
 */
public interface ItemEventListener {

    void onItemClick(View view, int position);

    void onItemFocusChange(View view, int position, boolean hasFocus);
}
