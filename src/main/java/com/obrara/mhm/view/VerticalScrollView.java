/*
 * ScrollView that intercepts a touch stream only for drags that are more vertical than horizontal,
 * leaving other gestures to its children. onInterceptTouchEvent records the down position and, on
 * each move, compares the distance travelled on each axis from that point. Once it claims a
 * vertical drag, it keeps claiming moves for as long as the base ScrollView also wants them.
 */
package com.obrara.mhm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {
    private static final String TAG = VerticalScrollView.class.getSimpleName();

    private float mLastX;
    private float mLastY;
    private boolean mVerticalDragClaimed = false;

    public VerticalScrollView(Context context) {
        super(context, null);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The base result is a precondition: a move is claimed only when ScrollView itself would
        // intercept it.
        boolean ret = super.onInterceptTouchEvent(ev);
        int action = ev.getAction();

        // Once a drag is claimed, later moves skip the axis test, so a drag that drifts sideways
        // is not handed back.
        if (mVerticalDragClaimed && action == MotionEvent.ACTION_MOVE && ret) {
            ret = true;
        } else {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    mLastX =  ev.getX();
                    mLastY =  ev.getY();
                    mVerticalDragClaimed = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float currentX = ev.getX();
                    float currentY = ev.getY();
                    // Distances are measured from the down point, not from the previous move. For
                    // example, dx 5 with dy 20 claims the drag, while dx 20 with dy 5 releases it.
                    if (ret && Math.abs(mLastX -currentX) < Math.abs(mLastY -currentY)) {
                        ret = true;
                        mVerticalDragClaimed = true;
                    } else {
                        ret = false;
                        mVerticalDragClaimed = false;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    ret = false;
                    mVerticalDragClaimed = false;
                    break;
                }
                // Any other action, such as cancel, returns false but leaves the claim flag as it
                // was until the next down.
                default: {
                    ret = false;
                    break;
                }
            }
        }

        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
