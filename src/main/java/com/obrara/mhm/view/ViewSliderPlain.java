/*
 * Gallery that uses a gesture detector to decide which drags it takes from its children, and damps
 * the start of each scroll. onInterceptTouchEvent feeds down, up and move events to the detector
 * and intercepts when the detector reports a move as a scroll or fling. Scroll steps are counted
 * per gesture: the first is dropped, the second is applied at double distance, and later ones pass
 * through unchanged. onTouchEvent resets the count on up or cancel. Key events go to the selected
 * child rather than to the gallery.
 */
package com.obrara.mhm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Gallery subclass that intercepts drags for its own scrolling, skips the first scroll step, and
 * sends key events to the selected child.
 */
public class ViewSliderPlain extends android.widget.Gallery {

    /**
     * Used only for the intercept decision; the gallery's own gesture handling runs separately
     * through super.onTouchEvent.
     */
    private GestureDetector mGesDetector;

    public ViewSliderPlain(Context context) {
        super(context, null);
        // Field initializers run before this body, so mGestureListener is already set here.
        mGesDetector = new GestureDetector(context, mGestureListener);
    }

    public ViewSliderPlain(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesDetector = new GestureDetector(context, mGestureListener);
    }

    // ViewSlider가 scroll event를 받을 수 있도록
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        // Returning true makes the detector's onTouchEvent return true for a move once it has
        // become a scroll, and that is what makes onInterceptTouchEvent take the gesture.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }
    };

    /**
     * Counts onScroll calls in the current gesture; reset on up or cancel.
     */
    private int mScrollCount = 0;
    private MotionEvent mDown;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Resetting here makes the next gesture drop its first step again.
                mScrollCount = 0;
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With no selected child, key events are reported unhandled and the gallery handles none
        // itself.
        return getSelectedView() != null ? getSelectedView().dispatchKeyEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        boolean result = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mGesDetector.onTouchEvent(ev);
                break;
            }
            case MotionEvent.ACTION_UP:
                mGesDetector.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE: {
                // Only a move can start interception. Down and up are passed to the detector just
                // so it can track the gesture.
                result = mGesDetector.onTouchEvent(ev);
                break;
            }
        }

        return result;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        mScrollCount++;
        boolean result = true;
        // With three 8 px steps, the gallery moves 0, 16 and 8 px, 24 in all, the same as the
        // finger. The dropped first step still returns true.
        if (mScrollCount == 2) { // 두번쨰 움직임부터 적용
            result = super.onScroll(e1, e2, distanceX * 2, distanceY * 2);
        } else if (mScrollCount > 2) {
            result = super.onScroll(e1, e2, distanceX, distanceY);
        }

        return result;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return super.onFling(e1, e2, velocityX, velocityY);
    }

}
