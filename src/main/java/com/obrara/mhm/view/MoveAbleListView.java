package com.obrara.mhm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new position while a drop listener is set. The drag
 * listener hears the finger's moves, the drop listener gets the row's old and new position.
 */
public class MoveAbleListView extends ListView {
    private DragListener dragListener;
    private DropListener dropListener;
    /**
     * INVALID_POSITION when no drag is under way. It is set on ACTION_DOWN over a row.
     */
    private int dragFrom = INVALID_POSITION;

    public MoveAbleListView(Context context) {
        super(context);
    }

    public MoveAbleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    /**
     * While rows can be moved the list takes every touch itself, before the rows' own buttons.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dropListener != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a drop listener, the list scrolls and clicks like a normal ListView.
        if (dropListener == null) {
            return super.onTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // getAction is used, not getActionMasked. With a second finger, the action carries the
        // pointer index and matches no case.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A touch that hits no row gives INVALID_POSITION, so no drag starts.
            dragFrom = pointToPosition(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            if (dragFrom != INVALID_POSITION && dragListener != null) {
                dragListener.onDrag(x, y);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (dragFrom != INVALID_POSITION) {
                int to = pointToPosition(x, y);
                // A drop below the last row or above the first lands at that end.
                if (to == INVALID_POSITION) {
                    // A y inside the list that hits no row, such as on a divider, also gives the
                    // last row.
                    to = y < 0 ? 0 : getCount() - 1;
                }
                // Dropping back on the starting row sends nothing.
                if (to != dragFrom) {
                    dropListener.onDrop(dragFrom, to);
                }
            }
            dragFrom = INVALID_POSITION;
            break;
        case MotionEvent.ACTION_CANCEL:
            dragFrom = INVALID_POSITION;
            break;
        }
        // Every event is consumed while rows can be moved, so the list does not scroll.
        return true;
    }
}
