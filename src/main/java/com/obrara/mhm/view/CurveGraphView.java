/*
 * An interactive tone-curve editor: control points are drawn over a spline and can be dragged,
 * added or removed by touch, and each finished edit is reported to a listener together with the
 * channel number. Points are held in three forms. curvePoints are in 0..255 curve units. points
 * and editPoints are in view pixels with y counted upward from the bottom. splinePoints are the
 * native spline samples, already flipped to screen y. Layout sets the pixel-per-unit scales and
 * triggers the first resetCurve. After a change is reported, processing stays true and touches are
 * ignored until setProcessing(false).
 */
package com.obrara.mhm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obrara.mhm.R;
import com.obrara.mhm.filter.CurvesPoint;
import com.obrara.mhm.filter.NativeImageFilter;

import java.util.ArrayList;
import java.util.List;

public class CurveGraphView extends View {
    /**
     * Control points in curve units, clamped to 0..255 on both axes; the listener receives a
     * clone, never this list.
     */
    private ArrayList<CurvesPoint> curvePoints = new ArrayList<CurvesPoint>();

    private CurveChangeListener listener;
    
    private Paint paint;
    private ViewGroup parentGroup;
    /**
     * Committed control points as x,y pixel pairs with y counted up from the bottom; the initial
     * two-point default is replaced at the first layout.
     */
    private float[] points;
    /**
     * Spline samples as x,y pixel pairs in screen orientation (y down), one pair for each curve
     * unit of x.
     */
    private float[] splinePoints;
    /**
     * Working copy of points during a drag, possibly with one pair inserted or removed; this is
     * what onDraw draws as circles.
     */
    private float[] editPoints = null;

    private float height;
    private float width;
    /**
     * Pixels per curve unit: display density until layout, then width/255 and height/255.
     */
    private float scaleX;
    private float scaleY;
    
    private int channel = 0;
    private int nearestIndex = 0;
    /**
     * Index in editPoints of the dragged point's x; dragNextIndex is always dragIndex + 1, its y.
     */
    private int dragIndex;
    private int dragNextIndex;
    
    private boolean dragging = false;
    private boolean ready = false;
    /**
     * True when the touch-down landed on an existing point, which suppresses inserting a new one.
     */
    private boolean pointGrabbed = false;
    /**
     * Set when a change is sent to the listener; while true, every touch is swallowed.
     */
    private boolean processing = false;
    /**
     * Set once, at the first layout, when resetCurve first runs; setChannelPoints only rebuilds
     * after that.
     */
    private boolean initialized = false;

    public CurveGraphView(Context context) {
        super(context);
        initView();
    }

    public CurveGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Redraws both this view and its parent. The parent is looked up again here because it is
     * normally still null when initView runs in the constructor.
     */
    private void invalidateParent() {
        invalidate();
        
        if(parentGroup == null)
            parentGroup = (ViewGroup)getParent();
        if(parentGroup != null)
            parentGroup.invalidate();
    }

    @SuppressWarnings("unchecked")
    private void updateCurvePoints(final float[] pointSet) {
        int pointCount = pointSet.length;
        curvePoints.clear();

        for(int i=0; i < pointCount; i+=2) {
            CurvesPoint pt = new CurvesPoint();
            pt.mX = (short)(pointSet[i] / scaleX);
            pt.mY = (short)(pointSet[i + 1] / scaleY);
            
            if (pt.mX > 255) {
                pt.mX = 255;
            } else if (pt.mX < 0) {
                pt.mX = 0; 
            }
            
            if (pt.mY > 255) {
                pt.mY = 255;
            } else if (pt.mY < 0) {
                pt.mY = 0; 
            }
            curvePoints.add(pt);
        }
        
        if (listener != null) {
            processing = true;
            listener.onCurveChanged((ArrayList<CurvesPoint>)(curvePoints.clone()), channel);
        }
    }

    private void initView() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint(Paint.FILTER_BITMAP_FLAG));

        setFocusable(false);
        setFocusableInTouchMode(false);
        
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        scaleX = metrics.density;
        scaleY = metrics.density;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        
        points = new float[]{ 0, 0, 384, 384 };

        // Usually null at this point because the view is not attached yet; invalidateParent fills
        // it in later.
        parentGroup = (ViewGroup)getParent();
    }

    /**
     * Maps the pixel pairs to clamped curve units and asks NativeImageFilter.getSpline for a
     * curve. Result index j becomes x = j*scaleX, and value v becomes screen y = 256*scaleY -
     * v*scaleY, capped at 256*scaleY so y never goes negative. Example: with scaleY 2.0, v = 100
     * at j = 10 gives the pair (10*scaleX, 312).
     */
    private float[] computeSpline(final float[] pointSet) {
        int count = pointSet.length;
        short[] tmpXYPoints = new short[count];
        
        for(int i=0; i < count; i++) {
            if(i % 2 == 0)
                tmpXYPoints[i] = (short)(pointSet[i] / scaleX);
            else
                tmpXYPoints[i] = (short)(pointSet[i] / scaleY);
            
            if(tmpXYPoints[i] > 255)
                tmpXYPoints[i] = 255;
            else if(tmpXYPoints[i] < 0)
                    tmpXYPoints[i] = 0;
        }
        
        short[] tmpSplinePoints = NativeImageFilter.getSpline(tmpXYPoints);
        count = tmpSplinePoints.length;
        float[] pointSetNew = new float[count*2];
        
        int j = 0;
        // i walks the output array while j advances only after each y is written, so every spline
        // value yields exactly one x,y pair.
        for(int i=0; j < count; i++) {
            if(i % 2 == 0)
                pointSetNew[i] = j * scaleX;
            else {
                pointSetNew[i] = tmpSplinePoints[j] * scaleY;
                
                if(pointSetNew[i] > (scaleY*256))
                    pointSetNew[i] = scaleY*256;
                pointSetNew[i] = (scaleY*256) - pointSetNew[i];
                j++;
            }
        }
        
        return pointSetNew;
    }

    /**
     * Inverse of the scaling in updateCurvePoints: curve units times scale, with no clamping.
     */
    private float[] pointsToArray() {
        int size = curvePoints.size() * 2;
        float[] pointSet = new float[size];
        
        for(int i=0, j=0; i < size/2; i++, j+=2) {
            pointSet[j] = (curvePoints.get(i).mX*scaleX);
            pointSet[j+1] = (curvePoints.get(i).mY*scaleY);
        }
        
        return pointSet;
    }

    /**
     * Rebuilds pixel points, the spline and a fresh edit copy from curvePoints. It needs the
     * scales from layout to place them correctly, which is why setChannelPoints defers to onLayout
     * until initialized is set.
     */
    private void resetCurve() {
        points = pointsToArray();
        ready = true;
        splinePoints = computeSpline(points);
        int newLength = points.length;
        editPoints = new float[newLength];
        System.arraycopy(points, 0, editPoints, 0, newLength);

        invalidateParent();
    }

    /**
     * Steps through every fifth spline pair (array step 10). Each visited sample uses the pair
     * just before it as a quadratic control point and ends at the midpoint between the two, which
     * smooths the line. Example: at i = 10 the control point is (s[8], s[9]) and the endpoint is
     * the midpoint of the pairs at 8 and 10. The final lineTo reaches the last sample. This needs
     * at least one pair.
     */
    private Path buildCurvePath() {
        Path curve = new Path();
        int length = splinePoints.length;
        float mx;
        float my;
        int step = 10;
        for(int i=0; i < length; i+=step) {
            if(i == 0) {
                curve.moveTo(splinePoints[i], splinePoints[i+1]);
            } else if(i == 2) {
                mx = (splinePoints[i-2] + splinePoints[i])/2;
                my = (splinePoints[i-1] + splinePoints[i+1])/2;
                curve.lineTo(mx, my);
            } else {
                mx = (splinePoints[i-2] + splinePoints[i])/2;
                my = (splinePoints[i-1] + splinePoints[i+1])/2;
                curve.quadTo(splinePoints[i-2], splinePoints[i-1], mx, my);
            }
        }
        curve.lineTo(splinePoints[length-2], splinePoints[length-1]);
        
        return curve;
    }

    /**
     * Copies the given points and enables focus; before the first layout the rebuild is left to
     * onLayout.
     */
    public void setChannelPoints(final List<CurvesPoint> curvePoints, final int channel) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.channel = channel;

        this.curvePoints.clear();
        this.curvePoints.addAll(curvePoints);
        
        if (initialized) {
            resetCurve();
        }
    }
    
    public int getCurrentChannel() {
        return channel;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // ready is set only by onLayout and resetCurve, so nothing is drawn before the scales are
        // known.
        if (!ready) {
            return;
        }
        
        paint.setStyle(Paint.Style.STROKE);
        if (channel == 1) {
            paint.setColor(Color.GRAY);
        } else if(channel == 2) {
            paint.setColor(Color.RED);
        } else if(channel == 3) {
            paint.setColor(Color.GREEN);
        } else if(channel == 4) {
            paint.setColor(Color.BLUE);
        } else {
            paint.setColor(Color.YELLOW);
        }        

        // draw curve lines
        Path curve = buildCurvePath();
        paint.setPathEffect(new CornerPathEffect(10));
        // Stroke width grows with scaleX, which after layout is width/255.
        paint.setStrokeWidth(3 + 1*scaleX);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(curve, paint);

        canvas.save();
        // Unions the clip with a rectangle 20 px past each edge so circles on the border are not
        // cut off.
        canvas.clipRect(-20, -20, width + 20, height + 20, Region.Op.UNION);

        // draw curve points
        if(editPoints != null) {
            for(int i=0; i < editPoints.length; i+=2) {
                // editPoints count y upward, so it is flipped with height - y to reach screen
                // coordinates.
                canvas.drawCircle(editPoints[i], height - editPoints[i + 1], 10 + 1 * scaleX, paint);
            }
            
            paint.setStrokeWidth(1 + 1 * scaleX);
        }
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean c, int l, int t, int r, int b) {
        // The full width and height map onto 255 curve units, and the spline is recomputed from
        // points with the new scales. Example: a 510 px wide view gives scaleX 2.0.
        super.onLayout(c, l, t, r, b);
        
        if(isInEditMode())
            return;
        
        width = getWidth();
        height = getHeight();
        scaleX = width / 255f;
        scaleY = height / 255f;
        ready = true;
        
        splinePoints = computeSpline(points);

        // The first layout builds everything from curvePoints; later layouts only redraw.
        if (!initialized) {
            initialized = true;
            resetCurve();
        } else {
            invalidateParent();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int pointCount = event.getPointerCount();
        
        // ignore touches while processing, with more than one finger, or before layout
        if(processing || pointCount > 1 || !ready) {
            return true;
        }
        
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // find the nearest point to touch position
            int length = splinePoints.length;
            // Keeps the last spline sample whose x is left of the touch; if the touch is at or
            // left of the first sample, nearestIndex keeps its previous value.
            for(int i=0; i < length; i += 2) {
                if(splinePoints[i] < x)
                    nearestIndex = i;
                else
                    break;
            }
            
            // check whether the point was grabbed
            if(points != null && points.length != 0) {
                int length2 = points.length;
                for(int i =0; i<length2; i+=2) {
                    // A point is grabbed when the touch is within 40 px of it on both axes,
                    // compared against height - y because points count upward. The first match in
                    // array order wins.
                    if(x > points[i] - 40 && x < points[i] + 40
                            && (height - y) > points[i+1] - 40
                            && (height - y) < points[i+1]+ 40) {
                        dragIndex = i;
                        dragNextIndex = i+1;
                        dragging = true;
                        pointGrabbed = true;
                        
                        setGridBackground(true);
                        break;
                    }
                }
            }
            
            if(!pointGrabbed) {
                // if touched point is on the spline curve
                if(y < splinePoints[nearestIndex + 1] + 30 
                        && y > splinePoints[nearestIndex + 1] - 30 && x > 0 && x < width) {
                    setGridBackground(true);
                    int pointNum = points.length;
                    // dragIndex becomes the x index of the first point to the right of the touch,
                    // so the new pair goes just before it; a touch right of the last point appends
                    // it. Example: points x at 0, 100 and 255 px with a touch at x 150 gives
                    // dragIndex 4. The new pair fills editPoints[4..5] and the old last pair moves
                    // to [6..7]. Only editPoints changes until the drag commits.
                    for(int i=0; i<pointNum; i+=2) {
                        if(points[i] > x) {
                            dragIndex = i;
                            dragNextIndex = i + 1;
                            break;
                        }
                    }
                    if(points[pointNum-2] < x) {
                        dragIndex = pointNum;
                        dragNextIndex = pointNum + 1;
                    }
                    
                    int newLength = points.length + 2;
                    editPoints = new float[newLength];
                    for(int i=0, j=0; i < newLength; i++) {
                        if(i < dragIndex) {
                            editPoints[i] = points[j];
                            j++;
                        } else if (i == dragIndex) {
                            editPoints[i] = x;
                            editPoints[i+1] = height - y;
                            i++;
                        } else {
                            editPoints[i] = points[j];
                            j++;
                        }
                    }
                    dragging = true;
                } else {
                    dragging = false;
                }
                
                invalidateParent();
            }
        } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            if(dragging) {
                int pointNum = editPoints.length;
                // First point: x snaps to 0 within 10 px of the left edge, and y snaps to the top
                // or bottom within 10 px of them (bottom is 0 when x is snapped, else 5). Coming
                // within 40 px of the right neighbour commits editPoints as they stand and ends
                // the drag; the point keeps its last position.
                if(dragIndex == 0) {
                    if(x > editPoints[dragIndex+2]-40) {
                        int newLength = editPoints.length;
                        points = new float[newLength];
                        System.arraycopy(editPoints, 0, points, 0, newLength);
                        dragging = false;
                        pointGrabbed = false;
                        updateCurvePoints(points);
                        splinePoints = computeSpline(editPoints);
                        
                        setGridBackground(false);
                    } else if(x < 10) {
                        if(y < 10) {
                            editPoints[dragIndex] = 0;
                            editPoints[dragNextIndex] = height;
                        } else if(y > height-10) {
                            editPoints[dragIndex] = 0;
                            editPoints[dragNextIndex] = 0;
                        } else {
                            editPoints[dragIndex] = 0;
                            editPoints[dragNextIndex] = height - y;
                        }
                        
                        splinePoints = computeSpline(editPoints);
                    } else {
                        if(y < 10) {
                            editPoints[dragIndex] = x;
                            editPoints[dragNextIndex] = height;
                            splinePoints = computeSpline(editPoints);
                        } else if(y > height-10) {
                            editPoints[dragIndex] = x;
                            editPoints[dragNextIndex] = 5;
                            splinePoints = computeSpline(editPoints);
                        } else {
                            editPoints[dragIndex] = x;
                            editPoints[dragNextIndex] = height - y;
                            splinePoints = computeSpline(editPoints);
                        }
                    }
                } else if(dragIndex+1 == pointNum-1) {
                    if(editPoints[dragIndex-2]+40 > x) {
                        int newLength = editPoints.length;
                        points = new float[newLength];
                        System.arraycopy(editPoints, 0, points, 0, newLength);
                        dragging = false;
                        pointGrabbed = false;
                        updateCurvePoints(points);
                        splinePoints = computeSpline(editPoints);
                        
                        setGridBackground(false);
                    } else if(x > width) {
                        if(y < 10) {
                            editPoints[dragIndex] = width;
                            editPoints[dragNextIndex] = height;
                        } else if(y > height-10) {
                            editPoints[dragIndex] = width;
                            editPoints[dragNextIndex] = 0;
                        } else {
                            editPoints[dragIndex] = width;
                            editPoints[dragNextIndex] = height - y;
                        }
                        
                        splinePoints = computeSpline(editPoints);
                    } else {
                        if(y < 10) {
                            editPoints[dragIndex] = x;
                            editPoints[dragNextIndex] = height;
                            splinePoints = computeSpline(editPoints);
                        } else if(y > height-10) {
                            editPoints[dragIndex] = x;
                            editPoints[dragNextIndex] = 5;
                            splinePoints = computeSpline(editPoints);
                        } else {
                            editPoints[dragIndex] = x;
                            editPoints[dragNextIndex] = height - y;
                            splinePoints = computeSpline(editPoints);
                        }
                    }
                } else {
                    // Middle point: moving within 10 px of either neighbour's x removes the
                    // dragged pair, and the shortened array is committed to both editPoints and
                    // points. Example: with neighbours at x 100 and 200 px, a move to x 105
                    // deletes the point.
                    if(editPoints[dragIndex-2]+10 > x || editPoints[dragIndex+2]-10 < x) {
                        int newLength = editPoints.length-2;
                        float[] tempPoints = new float[newLength];
                        for(int i=0; i < newLength; i++) {
                            if(i < dragIndex) {
                                tempPoints[i] = editPoints[i];
                            } else {
                                tempPoints[i] = editPoints[i+2];
                            }
                        }
                        editPoints = new float[newLength];
                        points = new float[newLength];
                        for(int i=0; i < newLength; i++) {
                            editPoints[i] = tempPoints[i];
                            points[i] = tempPoints[i];
                        }
                        
                        updateCurvePoints(points);
                        dragging = false;
                        pointGrabbed = false;
                        splinePoints = computeSpline(editPoints);
                        
                        setGridBackground(false);
                    } else if(y < 10 || y > height-10) {
                        if(y < 10) {
                            editPoints[dragIndex] = x;
                            editPoints[dragNextIndex] = height;
                            splinePoints = computeSpline(editPoints);
                        } else if(y > height-10) {
                            editPoints[dragIndex] = x;
                            editPoints[dragNextIndex] = 5;
                            splinePoints = computeSpline(editPoints);
                        }
                    } else {
                        editPoints[dragIndex] = x;
                        editPoints[dragNextIndex] = height - y;
                        splinePoints = computeSpline(editPoints);
                    }
                }
                
                invalidateParent();
            }
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            // Release commits whatever editPoints holds: points gets a copy, curve units are
            // recomputed and reported, and the grid is hidden. A drag already committed during a
            // move has dragging false, so nothing happens here.
            if(dragging) {
                dragging = false;
                pointGrabbed = false;
                if(editPoints != null) {
                    int newLength = editPoints.length;
                    points = new float[newLength];
                    System.arraycopy(editPoints, 0, points, 0, newLength);
                    updateCurvePoints(points);
                    splinePoints = computeSpline(editPoints);
                    
                    setGridBackground(false);
                    invalidateParent();
                }
            }
        }
        
        return true;
    }
    
    public void setCurrentChannel(int channel) {
        this.channel = channel;
    }
    
    /**
     * The grid drawable shows only while a point is being dragged or inserted; resource 0 removes
     * the background.
     */
    public void setGridBackground(final boolean b) {
        if(b) {
            setBackgroundResource(R.drawable.create_curve_grid);
        } else {
            setBackgroundResource(0);
        }
    }
    
    public void setListener(final CurveChangeListener listener) {
        this.listener = listener;
    }
    
    /**
     * Call with false once the reported change has been applied; until then onTouchEvent ignores
     * input.
     */
    public void setProcessing(final boolean processing) {
        this.processing = processing;
    }
}
