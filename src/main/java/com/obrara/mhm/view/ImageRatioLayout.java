/*
 * Sizes a fixed set of child views, found by id, to the largest box of a chosen shape that fits
 * this layout's measured space less padding, then lets RelativeLayout measure as usual. The shape
 * comes from the bitmap given to setOriginalImage, as landscape 4:3, portrait 3:4 or square, or,
 * without a bitmap, from setAspectratio. Padding defaults to the preview image padding and can be
 * replaced from resources or zeroed.
 */
package com.obrara.mhm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.obrara.mhm.R;

public class ImageRatioLayout extends RelativeLayout {
    private Bitmap originalImage;

    private int aspectRatio;

    private int horizontalPadding;
    private int verticalPadding;

    public ImageRatioLayout(Context context) {
        super(context);
        this.initPadding();
    }

    public ImageRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPadding();
    }

    private void initPadding() {
        this.horizontalPadding = (int) getResources().getDimension(R.dimen.preview_image_padding);
        this.verticalPadding = (int) getResources().getDimension(R.dimen.preview_image_padding);
    }

    public void setPaddingResources(int horizontalPaddingRes, int verticalPaddingRes) {
        this.horizontalPadding = (int) getResources().getDimension(horizontalPaddingRes);
        this.verticalPadding = (int) getResources().getDimension(verticalPaddingRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	
        // Padding is taken off both sides, so 16 px padding on a 600 px width leaves 568.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec) - (horizontalPadding << 1);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec) - (verticalPadding << 1);
        
        int width = parentWidth;
        int height = parentHeight;

        // A bitmap overrides any value from setAspectratio: 3 for wider than tall, 2 for taller
        // than wide, 1 for square. With neither, aspectRatio stays 0 and the square branch below
        // applies.
        if (this.originalImage != null) {
            if (this.originalImage.getHeight() < this.originalImage.getWidth())
                this.aspectRatio = 3;
            else if (this.originalImage != null && this.originalImage.getHeight() > this.originalImage.getWidth())
                this.aspectRatio = 2;
            else
                this.aspectRatio = 1;
        }
        
        // With a count label present, 20 dp of height is reserved for it, e.g. 40 px at density 2.
        if (findViewById(R.id.TextCount) != null) {
        	parentHeight = (int) (parentHeight - 20 * getResources().getDisplayMetrics().density);
        	height = parentHeight;
        }
        
        // Fits a 4:3 box: for 600x600, 600 is below 800, so height becomes 450 and width stays
        // 600.
        if (this.aspectRatio == 3) {
            if (parentWidth < (int) (parentHeight * (4.0f / 3.0f))) {
                height = (int) (parentWidth * 0.75f);
            } else {
                width = (int) (parentHeight * (4.0f / 3.0f));
            }
        } else if (this.aspectRatio == 2) {
            // Fits a 3:4 box: for 600x600, 600 is not below 450, so width becomes 450 and height
            // stays 600.
            if (parentWidth < (int) (parentHeight * (3.0f / 4.0f))) {
                height = (int) (parentWidth * (4.0f / 3.0f));
            } else {
                width = (int) (parentHeight * (3.0f / 4.0f));
            }
        } else {
            // Square takes the smaller side.
            if (width < height) {
                height = width;
            } else {
                width = height;
            }
        }

        // Sizes are written into the children's layout params before super.onMeasure, so
        // RelativeLayout measures them at the new size in this same pass; absent ids are skipped.
        View ratioImageView = findViewById(R.id.ratio_image_view);

        if (ratioImageView != null) {
            ratioImageView.getLayoutParams().width = width;
            ratioImageView.getLayoutParams().height = height;
        }

        View listIcon = findViewById(R.id.ListIcon);

        if (listIcon != null) {
            listIcon.getLayoutParams().width = width;
            listIcon.getLayoutParams().height = height;
        }

        View imageFilteringView = findViewById(R.id.ImageFilteringView);

        if (imageFilteringView != null) {
            imageFilteringView.getLayoutParams().width = width;
            imageFilteringView.getLayoutParams().height = height;
        }
        
        View originalImageView = findViewById(R.id.OriginalImage);

        if (originalImageView != null) {
            originalImageView.getLayoutParams().width = width;
            originalImageView.getLayoutParams().height = height;
        }
        
        View resultImage = findViewById(R.id.ResultImageView);

        if (resultImage != null) {
        	resultImage.getLayoutParams().width = width;
        	resultImage.getLayoutParams().height = height;
        }
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAspectratio(int aspectratio) {
        this.aspectRatio = aspectratio;
    }

    public void setOriginalImage(Bitmap originalImage) {
        this.originalImage = originalImage;
    }

    public void setPadding(boolean use) {
        // Passing true leaves the current padding as it is; it does not restore the defaults.
        if (!use) {
        	this.horizontalPadding = 0;
        	this.verticalPadding = 0;
        }
    }
}
