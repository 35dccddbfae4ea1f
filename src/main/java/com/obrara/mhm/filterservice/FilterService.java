/*
 * Bound Android service that holds image filtering state: a binder, native input and output
 * buffers, an ImageProcessor worker, and one Paint set up in onCreate. Its helpers free the native
 * input buffer, flatten a filter's curve points into a short array, request garbage collection for
 * large images, and draw an overlay onto a target bitmap with alpha and a Porter-Duff mode.
 * onDestroy releases the worker.
 */
package com.obrara.mhm.filterservice;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.IBinder;

import com.obrara.imaging.filter.ImageProcessor;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.filter.CurvesPoint;
import com.obrara.mhm.filter.Filter;
import com.obrara.mhm.filter.NativeImageFilter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class FilterService extends Service
{
    final String             TAG                    = FilterService.class.getSimpleName();
    private IBinder          binder                 = new FilterServiceBinder(this);

    boolean                  ready;

    ImageProcessor       worker;
    ByteBuffer               inputBuffer;
    ByteBuffer               outputBuffer;
    /**
     * Shared by every blendLayer call, which overwrites its alpha and xfermode each time.
     */
    private Paint            paint                  = new Paint();
    List<String>             filterNames            = new ArrayList<String>();

    /**
     * Frees the buffer through NativeImageFilter and nulls the field, so a second call does
     * nothing.
     */
    final void releaseInputBuffer()
    {
        if (inputBuffer != null)
        {
            NativeImageFilter.freeByteBuffer(inputBuffer);
            inputBuffer = null;
        }
    }

    /**
     * Flattens points into x,y pairs, so (0,0), (128,160) and (255,255) give {0, 0, 128, 160, 255,
     * 255}.
     */
    static short[] buildCurvePoints(Filter f, String name)
    {
        List<CurvesPoint> curves = f.getCurvesPoints(name);
        short[] points;
        if (curves == null || curves.isEmpty())
        {
            // identity curve when the filter defines none
            points = new short[] { 0, 0, 255, 255 };
        }
        else
        {
            int length = curves.size();
            points = new short[length * 2];

            for (int i = 0, j = 0; i < length; i++)
            {
                CurvesPoint curve = curves.get(i);
                points[j++] = curve.mX;
                points[j++] = curve.mY;
            }
        }
        return points;
    }

    static void gcIfLarge(final int width, final int height)
    {
        // Either side reaching 640 triggers it: 640x480 does, 639x639 does not.
        if (width >= 640 || height >= 640)
        {
            System.gc();
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    @Override
    public void onDestroy()
    {
        // The worker is null here when none was assigned.
        if (worker != null) worker.release();
        Logger.debug(TAG, "Filter Service is destoryed.");
        super.onDestroy();
    }
    
    final void blendLayer(final Bitmap target, Bitmap overlay, final int overlayAlpha, final PorterDuff.Mode overlayMode)
    {
        final int width = target.getWidth();
        final int height = target.getHeight();
        
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

        int left = 0;
        int top = 0;

        final Canvas canvas = new Canvas(target);
        // Paint alpha runs from 0 to 255, and a null mode clears any xfermode left from an earlier
        // call.
        paint.setAlpha(overlayAlpha);
        if (overlayMode != null)
        {
            paint.setXfermode(new PorterDuffXfermode(overlayMode));
        }
        else
        {
            paint.setXfermode(null);
        }

        // The whole overlay is stretched onto the full target, so a 512x512 overlay on a 1024x768
        // target is scaled to fit.
        canvas.drawBitmap(overlay, new Rect(0, 0, overlay.getWidth(), overlay.getHeight()), new Rect(left, top, width,
                height), paint);
        // The overlay is recycled here, so callers must not draw it again.
        overlay.recycle();
        overlay = null;
    }
}
