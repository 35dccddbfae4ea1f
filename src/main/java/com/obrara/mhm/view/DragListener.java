package com.obrara.mhm.view;

/**
 * Told by MoveAbleListView where a dragged row is while it moves.
 */
public interface DragListener {
    /**
     * Only sent while a drag that started on a row is under way. Coordinates are relative to the
     * list.
     */
    void onDrag(int x, int y);
}
