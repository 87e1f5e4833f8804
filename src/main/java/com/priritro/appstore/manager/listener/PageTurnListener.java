package com.priritro.appstore.manager.listener;

import android.view.KeyEvent;
import android.view.View;

/**
 * A key on a tile at the edge of a paged grid asks its page for another page of the list.
 */
public interface PageTurnListener {

    /**
     * @param page      the page to show (the list's next or previous page)
     * @param position  the tile's position in the grid
     * @param direction 0 the next page, 1 the previous one
     * @return true when the key was used for the turn
     */
    boolean onPageTurn(View view, int page, KeyEvent event, int position, int direction);
}
