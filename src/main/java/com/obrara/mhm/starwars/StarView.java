/*
 * Draws a field of 30 white one-pixel dots at random positions inside the view. Each constructor
 * calls initPoint, which sets up the paint, picks random depth and speed values and schedules the
 * dot placement. onDraw paints whatever points the list holds, so nothing shows until that delayed
 * task has run.
 */
package com.obrara.mhm.starwars;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class StarView extends View{

    private Paint                        mPaint       = new Paint();
    private ArrayList<Point>            mPointList  = new ArrayList<Point>();
    public int                            mZValue;
    public int                            mMoveOffset;

    public StarView(Context context)
    {
        super(context);
        initPoint();
    }

    public StarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPoint();
    }

    public StarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initPoint();
    }

    private void initPoint()
    {
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mZValue = (int)(Math.random()*500);
        // (int)(Math.random()*5) gives 0..4, so the offset lands in 3..7; resetZValue picks from
        // the same range, and mZValue starts in 0..499.
        mMoveOffset = ((int)(Math.random()*5) + 3);
        
        // Placement is delayed 100 ms because getWidth and getHeight return 0 before layout; with
        // a zero size every point would land at 0,0.
        postDelayed(new Runnable(){

            public void run()
            {
                for(int i=0; i<30; i++)
                {
                    // Random
                    int x = (int)(Math.random()*getWidth());
                    int y = (int)(Math.random()*getHeight());
                    mPointList.add(new Point(x, y));
                }
            }
        }, 100);
    }
    
    public void resetZValue()
    {
        mZValue = 300;
        mMoveOffset = ((int)(Math.random()*5) + 3);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        for(Point p : mPointList)
        {
            canvas.drawCircle(p.x, p.y, 1, mPaint);
        }
        super.onDraw(canvas);
    }
}
