package com.obrara.mhm.tiltshift;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

public class LineGridTool extends TouchTool {
    /**
     * Pixels each line moves per pinch event; the compound assignment in init truncates, so
     * density 2.625 gives 2.
     */
    private int spacing = 1;
    /**
     * Pixels the whole shape moves on each axis per one-finger move event, 2 dp scaled in init.
     */
    private int step = 2;
    private Paint strokePaint = null;
    private Paint thinPaint = null;
    private Paint fillPaint = null;
    private PointF lastTouch = null;
    public PointF center = null;
    private PointF line1Start = null;
    private PointF line1End = null;
    private PointF line2Start = null;
    private PointF line2End = null;
    private PointF line3Start = null;
    private PointF line3End = null;
    private PointF line4Start = null;
    private PointF line4End = null;
    private PointF prevPoint1 = null;
    private PointF prevPoint2 = null;
    private float lastSpan = 0;
    /**
     * Rotation in radians about center; draw and getTransformedPoints convert it to degrees.
     */
    public float angle = 0;

    private int pointerId = -1;
    public int scrollPos;

    @Override
    public void init(Context context) {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0xffffffff);
        strokePaint.setStrokeWidth(1f);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint(strokePaint);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        thinPaint = new Paint(strokePaint);
        thinPaint.setStrokeWidth(.5f);
        float density = context.getResources().getDisplayMetrics().density;
        spacing *= density;
        step = (int) (step * density);
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.isEnabled()) {
            // Only the lines are drawn inside save and restore, so the center dot is drawn
            // unrotated; a rotation about the center would leave it in place anyway.
            canvas.save();
            canvas.rotate((float) (angle * (180 / Math.PI)), center.x, center.y);
            canvas.drawLine(line1Start.x, line1Start.y, line1End.x, line1End.y, strokePaint);
            canvas.drawLine(line2Start.x, line2Start.y, line2End.x, line2End.y, strokePaint);
            canvas.drawLine(line3Start.x, line3Start.y, line3End.x, line3End.y, thinPaint);
            canvas.drawLine(line4Start.x, line4Start.y, line4End.x, line4End.y, thinPaint);
            canvas.restore();
            canvas.drawCircle(center.x, center.y, 5, fillPaint);
        }
    }

    @Override
    public void layout(boolean changed, int left, int top, int right, int bottom, TiltShiftSettings settings) {

        if (settings == null) {
            int width = right - left;
            int height = bottom - top;
            center = new PointF(width / 2f, height / 2f);
            // With height 800 the default lines sit at y 380 and 420 (solid) and 340 and 460
            // (thin), each running from 300 px left of the view to 300 px past its right edge.
            line1Start = new PointF(-300, height / 2f - 20);
            line1End = new PointF(300 + width, height / 2f - 20);
            line2Start = new PointF(-300, height / 2f + 20);
            line2End = new PointF(300 + width, height / 2f + 20);
            line3Start = new PointF(-300, height / 2f - 60);
            line3End = new PointF(300 + width, height / 2f - 60);
            line4Start = new PointF(-300, height / 2f + 60);
            line4End = new PointF(300 + width, height / 2f + 60);
        } else {
            center = new PointF(settings.center.x, settings.center.y);
            // settings must be a LineTiltSettings whose points hold at least 16 values in the
            // order getPoints produces, so saved geometry reads back unchanged.
            line1Start = new PointF(((LineTiltSettings) settings).points[0], ((LineTiltSettings) settings).points[1]);
            line1End = new PointF(((LineTiltSettings) settings).points[2], ((LineTiltSettings) settings).points[3]);
            line2Start = new PointF(((LineTiltSettings) settings).points[4], ((LineTiltSettings) settings).points[5]);
            line2End = new PointF(((LineTiltSettings) settings).points[6], ((LineTiltSettings) settings).points[7]);
            line3Start = new PointF(((LineTiltSettings) settings).points[8], ((LineTiltSettings) settings).points[9]);
            line3End = new PointF(((LineTiltSettings) settings).points[10], ((LineTiltSettings) settings).points[11]);
            line4Start = new PointF(((LineTiltSettings) settings).points[12], ((LineTiltSettings) settings).points[13]);
            line4End = new PointF(((LineTiltSettings) settings).points[14], ((LineTiltSettings) settings).points[15]);
            angle = ((LineTiltSettings) settings).rotation;
            // Setting scrollPos to the last slider value before scrolling to the current one
            // reapplies only their difference to the thin lines.
            scrollPos = settings.sliderLastValue;
            this.sliderValue = settings.sliderCurrentValue;
            scroll(settings.sliderCurrentValue);
        }

        // -9999 marks that no span has been measured, so the next two-finger move adopts its own
        // span and neither widens nor narrows the band.
        lastSpan = -9999;
    }

    @Override
    public boolean scroll(int value) {

        line3Start.y = line3Start.y - (value - scrollPos);
        line3End.y = line3End.y - (value - scrollPos);
        line4Start.y = line4Start.y + (value - scrollPos);
        line4End.y = line4End.y + (value - scrollPos);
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
                    int id1 = event.getPointerId(0);
                    PointF point1 = new PointF(event.getX(0), event.getY(0));
                    PointF point2 = new PointF(event.getX(1), event.getY(1));

                    // Measured when the second finger lands, so the first move compares against
                    // the gesture's starting span.
                    lastSpan = distance(point1, point2);

                    // The pointer that started the gesture always comes first.
                    prevPoint1 = pointerId == id1 ? point1 : point2;
                    prevPoint2 = pointerId != id1 ? point1 : point2;
                }
                break;
            case MotionEvent.ACTION_UP:
                lastSpan = -9999;
                pointerId = -1;
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouch = new PointF(x, y);
                pointerId = event.getPointerId(0);
                break;

            case MotionEvent.ACTION_MOVE: {
                if (multiTouch) {
                    int id1 = event.getPointerId(0);
                    PointF point1 = new PointF(event.getX(0), event.getY(0));
                    PointF point2 = new PointF(event.getX(1), event.getY(1));

                    // The pointer that started the gesture always comes first.
                    PointF p1from = pointerId == id1 ? point1 : point2;
                    PointF p2from = pointerId != id1 ? point1 : point2;

                    float span = distance(p1from, p2from);

                    if (lastSpan == -9999) {
                        lastSpan = span;
                    }

                    // Only the direction of the span change counts: spreading moves all four lines
                    // apart by spacing per event, and pinching moves them together only while the
                    // solid lines are more than 40 px apart. The changes are to y in unrotated
                    // space, so the band widens across its own direction at any angle.
                    if (span > lastSpan) {
                        line1Start.y -= spacing;
                        line1End.y -= spacing;
                        line2Start.y += spacing;
                        line2End.y += spacing;
                        line3Start.y -= spacing;
                        line3End.y -= spacing;
                        line4Start.y += spacing;
                        line4End.y += spacing;
                    } else if (line2Start.y - line1Start.y > 40) {
                        line1Start.y += spacing;
                        line1End.y += spacing;
                        line2Start.y -= spacing;
                        line2End.y -= spacing;
                        line3Start.y += spacing;
                        line3End.y += spacing;
                        line4Start.y -= spacing;
                        line4End.y -= spacing;
                    }

                    lastSpan = span;

                    // Each angle is the direction from the first finger to the second, and their
                    // difference is the twist since the last event; (100, 0) turning to (0, 100)
                    // adds π/2, a quarter turn. A step across the ±π boundary adds nearly 2π,
                    // which draws the same.
                    float angle1 = (float) Math.atan2(prevPoint2.y - prevPoint1.y, prevPoint2.x - prevPoint1.x);
                    float angle2 = (float) Math.atan2(p2from.y - p1from.y, p2from.x - p1from.x);

                    angle = angle2 - angle1 + angle;

                    prevPoint1 = p1from;
                    prevPoint2 = p2from;
                    refresh = true;

                } else if (pointerId == event.getPointerId(0)) {
                    PointF point = new PointF(x, y);
                    // Only the sign of the finger's movement on each axis is used, so every event
                    // moves the shape step px per axis; 30 px right and 1 px up moves it step
                    // right and step up. Moving center by the same amount shifts the rotated
                    // drawing by exactly that screen offset.
                    if (lastTouch.x - point.x > 0) {
                        line1Start.x -= step;
                        line1End.x -= step;
                        line2Start.x -= step;
                        line2End.x -= step;
                        line3Start.x -= step;
                        line3End.x -= step;
                        line4Start.x -= step;
                        line4End.x -= step;
                        center.x -= step;
                    } else if (lastTouch.x - point.x < 0) {
                        line1Start.x += step;
                        line1End.x += step;
                        line2Start.x += step;
                        line2End.x += step;
                        line3Start.x += step;
                        line3End.x += step;
                        line4Start.x += step;
                        line4End.x += step;
                        center.x += step;
                    }
                    if (lastTouch.y - point.y > 0) {
                        line1Start.y -= step;
                        line1End.y -= step;
                        line2Start.y -= step;
                        line2End.y -= step;
                        line3Start.y -= step;
                        line3End.y -= step;
                        line4Start.y -= step;
                        line4End.y -= step;
                        center.y -= step;
                    } else if (lastTouch.y - point.y < 0) {
                        line1Start.y += step;
                        line1End.y += step;
                        line2Start.y += step;
                        line2End.y += step;
                        line3Start.y += step;
                        line3End.y += step;
                        line4Start.y += step;
                        line4End.y += step;
                        center.y += step;
                    }
                    lastTouch = point;
                    refresh = true;
                }
                break;
            }
        }

        return refresh;
    }

    /**
     * Applies the same rotation as draw, angle in degrees about center, to getPoints, giving
     * on-screen line ends in the same 16-value order.
     */
    public float[] getTransformedPoints() {
        Matrix matrix = new Matrix();
        float[] points = getPoints();
        matrix.preRotate((float) (angle * (180 / Math.PI)), center.x, center.y);
        matrix.mapPoints(points);
        return points;
    }

    public float[] getPoints() {
        return new float[]{line1Start.x, line1Start.y, line1End.x, line1End.y, line2Start.x, line2Start.y, line2End.x,
                line2End.y, line3Start.x, line3Start.y, line3End.x, line3End.y, line4Start.x, line4Start.y,
                line4End.x, line4End.y};
    }

}
