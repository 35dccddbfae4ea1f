/*
 * Draws and edits a circular tilt-shift focus: a solid inner circle and a thinner outer circle
 * around a movable center. init must run before draw to create the paints and scale the pinch step
 * to the screen density. layout must run before draw, scroll or touch handling because it creates
 * center and sets the radii. One-finger drags move the center, two-finger pinches change both
 * radii, and scroll changes the outer radius by the slider's movement; onTouchEvent returns true
 * only when the shape changed.
 */
package com.obrara.mhm.tiltshift;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

public class CircleTool extends TouchTool {
    private int step = 2;
    private Paint strokePaint = null;
    private Paint thinPaint = null;
    private PointF lastTouch = null;
    public PointF center = null;
    private float lastSpan = 0;
    public int scrollPos;

    private int pointerId = -1;

    @Override
    public void init(Context context) {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0xffffffff);
        strokePaint.setStrokeWidth(1f);
        strokePaint.setStyle(Paint.Style.STROKE);
        thinPaint = new Paint(strokePaint);
        thinPaint.setStrokeWidth(.5f);
        // The cast truncates, so the 2 dp step becomes 3 px at density 1.5 and 6 px at density 3.
        step = (int) (step * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.isEnabled()) {
            canvas.drawCircle(center.x, center.y, innerRadius, strokePaint);
            canvas.drawCircle(center.x, center.y, outerRadius, thinPaint);
        }
    }

    public float innerRadius;
    public float outerRadius;

    @Override
    public void layout(boolean changed, int left, int top, int right, int bottom, TiltShiftSettings settings) {
        if (settings == null) {
            int width = right - left;
            center = new PointF(width / 2f, (bottom - top) / 2f);
            // Integer division happens first: a width of 1080 gives an outer radius of 108 * 2 =
            // 216 and an inner radius of 108.
            outerRadius = (width / 10) * 2;
            innerRadius = outerRadius / 2;
        } else {
            center = new PointF(settings.center.x, settings.center.y);
            outerRadius = ((CircleTiltSettings) settings).outerRadius;
            innerRadius = ((CircleTiltSettings) settings).innerRadius;
            // Restoring scrollPos to the last slider value before scrolling to the current one
            // reapplies only their difference; last 10 and current 30 add 20 px to the outer
            // radius, and repeating a value later adds nothing.
            scrollPos = settings.sliderLastValue;
            this.sliderValue = settings.sliderCurrentValue;
            scroll(settings.sliderCurrentValue);
        }
    }

    @Override
    public boolean scroll(int value) {
        outerRadius = outerRadius + (float) (value - scrollPos);
        scrollPos = value;
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean refresh = false;
        final float x = event.getX();
        final float y = event.getY();

        final int pointerCount = event.getPointerCount();
        final boolean multiTouch = 1 < pointerCount;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (multiTouch) {
                    PointF point1 = new PointF(event.getX(0), event.getY(0));
                    PointF point2 = new PointF(event.getX(1), event.getY(1));
                    lastSpan = distance(point1, point2);
                }
                break;
            case MotionEvent.ACTION_UP:
                lastSpan = 0;
                pointerId = -1;
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouch = new PointF(x, y);
                pointerId = event.getPointerId(0);
                break;

            case MotionEvent.ACTION_MOVE: {
                if (multiTouch) {
                    PointF point1 = new PointF(event.getX(0), event.getY(0));
                    PointF point2 = new PointF(event.getX(1), event.getY(1));
                    float span = distance(point1, point2);

                    // Only the direction of the span change counts; each move event resizes by
                    // step however far the fingers moved.
                    if (span > lastSpan) {
                        innerRadius += step;
                        outerRadius += step;
                    } else {
                        innerRadius -= step;
                        // The inner radius never drops below 25 px, and when it is clamped the
                        // outer radius is left as is; inner 27 with step 3 becomes 25 while outer
                        // stays put.
                        if (innerRadius < 25) {
                            innerRadius = 25;
                        } else {
                            outerRadius -= step;
                        }
                    }
                    lastSpan = span;
                    // When the second finger lifts, pointer 0 is still this finger, so a following
                    // one-finger drag continues from here without a jump.
                    lastTouch = point1;
                    refresh = true;
                } else if (pointerId == event.getPointerId(0)) {
                    PointF point = new PointF(x, y);
                    center.x += point.x - lastTouch.x;
                    center.y += point.y - lastTouch.y;
                    lastTouch = point;
                    refresh = true;
                }
                break;
            }
        }

        return refresh;
    }

}
