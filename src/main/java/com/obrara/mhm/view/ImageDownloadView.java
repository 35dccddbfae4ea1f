/*
 * Displays an image named by URL, either at once from ImageDownloadManager's cache or later
 * through a queued download request whose listener is a DownloadListener built around this view.
 * setImage chooses between the two and returns true only when the bitmap was shown immediately.
 * Every non-null bitmap then passes through setImageBitmap, which can hand its shape to an
 * ImageRatioMarketLayout and can play a 200 ms fade-out first. showBitmap finally wraps the bitmap
 * and, when fadeInPending is set, installs it transparent and messages the handler. While
 * setImageDrawable runs, requestLayout is suppressed.
 */
package com.obrara.mhm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.obrara.mhm.LocationTracker;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.imagedownloader.ImageDownloadManager;
import com.obrara.mhm.imagedownloader.ImageDownloadManager.ImageDownloadManagerListener;
import com.obrara.mhm.imagedownloader.ImageDownloadManager.ImageInfo;

public class ImageDownloadView extends ImageView {
    private final String tag = ImageDownloadView.class.getSimpleName();

    private Paint paint;
    String imageUrl = "";

    /**
     * True only for the span of setImageDrawable; requestLayout checks it to skip the layout pass
     * that swapping a drawable would raise.
     */
    private boolean settingDrawable = false;
    private boolean animateOnSet = false;
    /**
     * When set, showBitmap installs the next bitmap at alpha 0 and messages the handler instead of
     * showing it plainly.
     */
    boolean fadeInPending = false;

    private ImageDownloadManagerListener downloadListener;
    ImageDownloadManagerListener onImageDownloadListener;

    private Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);

    /**
     * Reset to 0 by showBitmap and applied to the new drawable before the handler is messaged;
     * package-visible so code holding this view can read and change it.
     */
    int alpha = 0;

    Handler handler = new DownloadHandler(this);

    private ImageRatioMarketLayout ratioLayout;

    public ImageDownloadView(Context context) {
        super(context);

        this.downloadListener = new DownloadListener(this);

        initPaint();
    }

    public ImageDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.downloadListener = new DownloadListener(this);

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        // Duration of the fade-out that setImageBitmap plays when animateOnSet is on.
        this.fadeOutAnimation.setDuration(200);
    }

    /**
     * Wraps the bitmap with this view's resources and installs it through setImageDrawable, so no
     * layout pass is requested.
     */
    final void showBitmap(Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);

        if (this.fadeInPending) {
            this.alpha = 0;
            drawable.setAlpha(this.alpha);
            setImageDrawable(drawable);

            // Message 0 is sent only after the transparent drawable is in place, so the handler
            // finds it already installed.
            handler.sendEmptyMessage(0);
        } else {
            setImageDrawable(drawable);
        }
    }

    /**
     * Returns true only when a cached bitmap was shown now; false means the URL was empty, an
     * error was logged, or a request was queued with downloadListener as its listener.
     */
    public boolean setImage(Object requestObj, String imageUrl, int resolution) {
        boolean result = true;

        try {
            // An empty or null URL clears both the stored URL and the shown image.
            if (TextUtils.isEmpty(imageUrl)) {
                this.imageUrl = "";
                super.setImageBitmap(null);

                return false;
            } else {
                this.imageUrl = imageUrl;

                Bitmap bitmap = null;
                
                // Only the previewWidth size is looked up in the cache, the one request size
                // queued below with caching on.
                if (resolution == LocationTracker.previewWidth) {
                    bitmap = ImageDownloadManager.getInstance().getCacheImage(this.imageUrl);
                }

                if (bitmap != null) {
                    // Cleared so a cache hit skips the transparent start in showBitmap.
                    this.fadeInPending = false;
                    setImageBitmap(bitmap);
                } else {
                    ImageInfo request = new ImageInfo();
                    request.param3 = requestObj;
                    request.imageURL = this.imageUrl;
                    
                    // 800 asks for the original and is never cached. A resolution that matches
                    // none of 800, previewHeight or previewWidth leaves size and caching at the
                    // request defaults. The size is the box the image is decoded into.
                    if (resolution == 800) {
                    	request.caching = false;
                    	request.imageSize = request.width = request.height = 800;
                    } else {
	                    if (resolution == LocationTracker.previewHeight) {
	                        request.caching = false;
	                        request.imageSize = request.width = request.height = LocationTracker.previewHeight;
	                    } else if (resolution == LocationTracker.previewWidth) {
	                        request.caching = true;
	                        request.imageSize = request.width = request.height = LocationTracker.previewWidth;
	                    }
                    }

                    request.decoding = true;
                    request.listener = downloadListener;

                    ImageDownloadManager.getInstance(getContext().getApplicationContext()).ReqDownload(request);

                    // False tells the caller the image is not on screen yet.
                    result = false;
                }
            }
        } catch (Exception e) {
            Logger.error(tag, "setImage error", e);
            result = false;
        } catch (OutOfMemoryError oom) {
            Logger.error(tag, "setImage error", oom);
            result = false;
        }

        return result;
    }

    /**
     * Drops layout requests raised during setImageDrawable; others pass through. A new image of
     * another size therefore does not re-lay the view by itself, which is why setImageBitmap calls
     * updateViewLayout when a ratio layout is attached.
     */
    @Override
    public void requestLayout() {
        if (!settingDrawable)
            super.requestLayout();
    }

    public void setGoneImageAnimation(boolean goneImageAnimation) {
        this.animateOnSet = goneImageAnimation;

        // The animation is kept only when a bitmap is already shown. Any drawable that is not a
        // BitmapDrawable disables it.
        if (this.animateOnSet && (!(getDrawable() instanceof BitmapDrawable) || (((BitmapDrawable)getDrawable()).getBitmap() == null)))
            this.animateOnSet = false;
    }

    /**
     * Null clears the image at once, skipping the ratio layout and the fade. Otherwise the bitmap
     * goes to showBitmap now or, with animateOnSet on, after the fade-out, through a
     * FadeInListener that holds it.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap == null) {
        	super.setImageBitmap(bitmap);
        	
            return;
        }

        // The ratio layout gets the bitmap before the parent re-lays this view, so its onMeasure
        // sizes the frames from the new image; the cast assumes a ViewGroup parent.
        if (this.ratioLayout != null) {
            this.ratioLayout.setOriginalImage(bitmap);
            ((ViewGroup) this.getParent()).updateViewLayout(this, this.getLayoutParams());
        }

        if (this.animateOnSet) {
            // The listener is replaced on every call, tying the running fade to the latest bitmap.
            this.fadeOutAnimation.setAnimationListener(new FadeInListener(this, bitmap));
            this.startAnimation(fadeOutAnimation);
        } else {
            showBitmap(bitmap);
        }
    }

    /**
     * settingDrawable brackets the super call so requestLayout ignores what it raises.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        this.settingDrawable = true;
        super.setImageDrawable(drawable);
        this.settingDrawable = false;
    }

    public void setOnImageDownloadListener(ImageDownloadManagerListener onImageDownloadListener) {
        this.onImageDownloadListener = onImageDownloadListener;
    }

    public void setRatioLayout(ImageRatioMarketLayout ratioLayout) {
        this.ratioLayout = ratioLayout;
    }
}
