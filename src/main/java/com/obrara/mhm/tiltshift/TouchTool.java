/*
 * Declares the contract of the tilt-shift overlay tools, which a host sets up with init and layout
 * before calling draw, scroll and onTouchEvent; enabled starts true and, when cleared, stops
 * CircleTool and LineGridTool from drawing.
 */
package com.obrara.mhm.tiltshift;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

public abstract class TouchTool {

    public abstract void init(Context context);

    public abstract void draw(Canvas canvas);

    public abstract void layout(boolean changed, int left, int top, int right, int bottom, TiltShiftSettings settings);

    public abstract boolean scroll(int value);

    public abstract boolean onTouchEvent(MotionEvent event);

    /**
     * Straight-line distance; (0, 0) to (3, 4) gives 5.
     */
    protected static float distance(PointF l1, PointF l2) {
        return (float) Math.sqrt((l2.x - l1.x) * (l2.x - l1.x) + (l2.y - l1.y) * (l2.y - l1.y));
    }

    public int direction;
    private boolean enabled = true;
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return this.enabled; }

    public int sliderValue;
}
