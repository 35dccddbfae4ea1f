/*
 * ImageView that shows a bitmap fitted and centred through an image matrix, and lets callers zoom
 * and pan it within limits. A new image or a size change rebuilds the base state: the fit ratio,
 * the centring translation and the pan bounds. scale and translate change the current zoom and
 * offset and clamp the offset to bounds that grow with the zoom. resetMatrix runs a timer that
 * eases both back to the base on the UI thread. Every update rebuilds the matrix as a translate
 * followed by a scale about the view centre.
 */
package com.obrara.mhm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obrara.mhm.animation.ViewAnimationUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ZoomingImageView extends ImageView {
    private static final String TAG = ZoomingImageView.class.getSimpleName();

    /**
     * The mBase fields hold the fitted state from initMatrix. The current offsets are in image
     * pixels, because the matrix translates before it scales.
     */
    private float mBaseX, mBaseY, mBaseZoom, mCurrentZoom, mCurrentOffsetX, mCurrentOffsetY;

    /**
     * Half of the image extent not shown at the current zoom relative to the base; offsets are
     * clamped to plus or minus these values.
     */
    private float mMaxOffsetX, mMaxOffsetY;

    private float mImageWidth = 0;

    private float mImageHeight = 0;
    /**
     * Non-null only while a resetMatrix animation runs, which keeps a second call from starting
     * another timer.
     */
    private Timer mTimer;
    private Matrix mMatrix;

    public ZoomingImageView(Context context) {
        super(context, null);
        setScaleType(ImageView.ScaleType.MATRIX);
        mMatrix = new Matrix();
    }

    public ZoomingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
        mMatrix = new Matrix();
    }

    private void initMatrix() {
        if (mMatrix == null) {
            mMatrix = new Matrix();
        }
        // Precondition: the drawable must be a BitmapDrawable or null for this cast.
        BitmapDrawable d = (BitmapDrawable) this.getDrawable();

        if (d != null && d.getBitmap() != null) {
            Bitmap bitmap = ((BitmapDrawable) this.getDrawable()).getBitmap();
            mImageWidth = bitmap.getWidth();
            mImageHeight = bitmap.getHeight();

            // Example: a 1000x500 bitmap in a 500x500 view gives wz 0.5 and hz 1, so z is 0.5.
            float wz = getWidth() / mImageWidth;
            float hz = getHeight() / mImageHeight;
            float z = wz < hz ? wz : hz; // the smaller ratio fits the whole image in the view

            // For that example, mBaseX is -(1000-500)/2 = -250 and mBaseY is 0. This puts the
            // image centre on the view centre, so the later scale about that point keeps it
            // centred.
            mBaseX = (-(mImageWidth - this.getWidth())) / 2;
            mBaseY = (-(mImageHeight - this.getHeight())) / 2;
            mBaseZoom = z;
            mCurrentZoom = z;

            // mCurrentZoom equals mBaseZoom here, so both bounds are 0 and no pan is allowed at
            // the fitted size.
            mMaxOffsetX = (mImageWidth - mImageWidth * (mBaseZoom / mCurrentZoom)) / 2;
            mMaxOffsetY = (mImageHeight - mImageHeight * (mBaseZoom / mCurrentZoom)) / 2;

            mMatrix.reset();
            mMatrix.postTranslate(mBaseX, mBaseY);
            mMatrix.postScale(mBaseZoom, mBaseZoom, this.getWidth() / 2, this.getHeight() / 2);
            this.setImageMatrix(mMatrix);
            // The fade runs every time a bitmap is laid out, size changes included.
            ViewAnimationUtil.fadeInAnimation2(getContext(), this, null);

        } else {
            // Without a bitmap, the matrix is the identity and both zooms are 1.
            mMatrix.reset();
            this.setImageMatrix(mMatrix);
            mCurrentZoom = 1;
            mBaseZoom = 1;
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, which is 0 before the first layout, so the base must
        // be rebuilt here.
        initMatrix();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        initMatrix();

    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        initMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        initMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        initMatrix();
    }

    /**
     * Starts a 10 ms repeating timer whose task posts each step to the UI thread, where the matrix
     * is applied. Each step shrinks the offsets by 10% and closes 30% of the gap to the base zoom:
     * a zoom of 2 with base 1 goes to 1.7, then 1.49. Once both offsets are under 10 and the zoom
     * gap is under 0.1, it snaps to the base and cancels the timer.
     */
    public void resetMatrix() {
        if (mTimer == null) {
            mTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    post(new Runnable() {
                        public void run() {
                            if (Math.abs(mCurrentOffsetX) < 10 && Math.abs(mCurrentOffsetY) < 10
                                    && mCurrentZoom - mBaseZoom < 0.1f) {

                                mCurrentOffsetX = 0;
                                mCurrentOffsetY = 0;
                                mCurrentZoom = mBaseZoom;

                                // The bounds drop to 0 at the base zoom, matching what initMatrix
                                // computes there.
                                mMaxOffsetX = 0;
                                mMaxOffsetY = 0;

                                mMatrix.reset();
                                mMatrix.postTranslate(mBaseX, mBaseY);
                                mMatrix.postScale(mBaseZoom, mBaseZoom, getWidth() / 2,
                                        getHeight() / 2);

                                // Steps already posted can still run after the timer is cancelled,
                                // hence the null check.
                                if (mTimer != null) {
                                    mTimer.cancel();
                                    mTimer = null;
                                }

                            } else {
                                mCurrentOffsetX *= 0.9f;
                                mCurrentOffsetY *= 0.9f;
                                mCurrentZoom -= (mCurrentZoom - mBaseZoom) * 0.3f;

                                mMatrix.reset();
                                mMatrix.postTranslate(mBaseX + mCurrentOffsetX, mBaseY
                                        + mCurrentOffsetY);
                                mMatrix.postScale(mCurrentZoom, mCurrentZoom, getWidth() / 2,
                                        getHeight() / 2);
                            }
                            setImageMatrix(mMatrix);
                        }
                    });
                }
            };

            mTimer.schedule(task, 10, 10);

        }
    }

    /**
     * Offsets move by the screen distance divided by the zoom, because the translation is applied
     * before the scale. At zoom 2, a 20 px drag shifts the offset by 10.
     */
    public void translate(float offsetX, float offsetY) {
        mCurrentOffsetX += offsetX / mCurrentZoom;
        mCurrentOffsetY += offsetY / mCurrentZoom;

        if (mCurrentOffsetX > mMaxOffsetX) {
            mCurrentOffsetX = mMaxOffsetX;
        } else if (mCurrentOffsetX < -mMaxOffsetX) {
            mCurrentOffsetX = -mMaxOffsetX;
        }

        if (mCurrentOffsetY > mMaxOffsetY) {
            mCurrentOffsetY = mMaxOffsetY;
        } else if (mCurrentOffsetY < -mMaxOffsetY) {
            mCurrentOffsetY = -mMaxOffsetY;
        }

        mMatrix.reset();
        mMatrix.postTranslate(mBaseX + mCurrentOffsetX, mBaseY + mCurrentOffsetY);
        mMatrix.postScale(mCurrentZoom, mCurrentZoom, this.getWidth() / 2, this.getHeight() / 2);

        this.setImageMatrix(mMatrix);
    }

    /**
     * The factor multiplies the zoom, so 1.1 zooms in by 10% and values below 1 zoom out, but
     * never below the fitted base. The bounds are then recomputed and the offset re-clamped, so
     * zooming out pulls the image back toward the centre.
     */
    public void scale(float scale) {
        mCurrentZoom *= scale;

        if (mCurrentZoom < mBaseZoom)
            mCurrentZoom = mBaseZoom;

        // Example: a 1000 px wide image with base 0.5 and zoom 1 gives (1000 - 1000*0.5)/2 = 250
        // pixels of pan each way.
        mMaxOffsetX = (mImageWidth - mImageWidth * (mBaseZoom / mCurrentZoom)) / 2;
        mMaxOffsetY = (mImageHeight - mImageHeight * (mBaseZoom / mCurrentZoom)) / 2;

        if(mCurrentOffsetX > mMaxOffsetX) {
            mCurrentOffsetX = mMaxOffsetX;
        } else if(mCurrentOffsetX < -mMaxOffsetX) {
            mCurrentOffsetX = -mMaxOffsetX;
        }

        if(mCurrentOffsetY > mMaxOffsetY) {
            mCurrentOffsetY = mMaxOffsetY;
        } else if(mCurrentOffsetY < -mMaxOffsetY) {
            mCurrentOffsetY = -mMaxOffsetY;
        }

        mMatrix.reset();
        mMatrix.postTranslate(mBaseX + mCurrentOffsetX, mBaseY + mCurrentOffsetY);
        mMatrix.postScale(mCurrentZoom, mCurrentZoom, this.getWidth() / 2, this.getHeight() / 2);

        this.setImageMatrix(mMatrix);
    }

    /**
     * Exact float comparison: true after scale clamps to the base or resetMatrix snaps to it, but
     * not while the zoom is only close to it.
     */
    public boolean isMinimumScale() {
      return (mCurrentZoom == mBaseZoom);
    }
}
