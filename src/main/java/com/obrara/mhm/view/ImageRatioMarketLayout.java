/*
 * Sizes its first child, BeforeImage and AfterImage to the shape of the bitmap from
 * setOriginalImage, which ImageDownloadView supplies before asking its parent to re-lay it, then
 * hands measuring to RelativeLayout.
 */
package com.obrara.mhm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.obrara.mhm.R;

public class ImageRatioMarketLayout extends RelativeLayout {
    private Bitmap originalImage;

    public ImageRatioMarketLayout(Context context) {
        super(context);
    }

    public ImageRatioMarketLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padding = (int) getResources().getDimension(R.dimen.preview_image_padding);
        int frameHeightPadding = (int) getResources().getDimension(R.dimen.filter_market_detail_image_frame_padding);

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec) - (padding << 1);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec) - (padding << 1);

        int width = parentWidth;
        int height = parentHeight;

        // Landscape makes height three quarters of width, portrait makes width three quarters of
        // height, otherwise square; a 400 px landscape width gives height 300.
        if (this.originalImage != null && this.originalImage.getHeight() < this.originalImage.getWidth()) {
            height = (int) (width * 0.75f);
        } else if (this.originalImage != null && this.originalImage.getHeight() > this.originalImage.getWidth()) {
            width = (int) (height * 0.75f);
        } else {
            height = width;
        }

        // The first child, BeforeImage and AfterImage are used without null checks, so the layout
        // must contain all three. Each height gets the frame padding added.
        View firstChild = this.getChildAt(0);
        firstChild.getLayoutParams().width = width;
        firstChild.getLayoutParams().height = height + frameHeightPadding;

        View beforeImage = findViewById(R.id.BeforeImage);
        // Before and after frames take 70% of each side: 400x300 gives 280x210, plus frame padding
        // on the height.
        beforeImage.getLayoutParams().width = (int) (width * 0.7f);
        beforeImage.getLayoutParams().height = (int) (height * 0.7f) + frameHeightPadding;

        View afterImage = findViewById(R.id.AfterImage);
        afterImage.getLayoutParams().width = (int) (width * 0.7f);
        afterImage.getLayoutParams().height = (int) (height * 0.7f) + frameHeightPadding;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOriginalImage(Bitmap originalImage) {
        this.originalImage = originalImage;
    }
}
