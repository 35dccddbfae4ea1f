package com.obrara.mhm.view;

/**
 * Told by MoveAbleListView that a row dragged from one position was dropped at another.
 */
public interface DropListener {
    /**
     * Never sent with from equal to to. Both values are adapter positions.
     */
    void onDrop(int from, int to);
}
