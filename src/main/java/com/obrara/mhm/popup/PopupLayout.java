/*
 * Sizes its three children, taken as image at index 0, link button at 1 and close button at 2, so
 * the 380 by 470 design scales to the measured width. Each ratio is a design pixel size divided by
 * the design width or height. Example: width 760 gives ratio 2, height 940, a 600 by 180 link
 * button with a 20 bottom margin, and a 140 by 140 close button.
 */
package com.obrara.mhm.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class PopupLayout extends RelativeLayout{
    private static final float IMAGE_WIDTH = 380.0f;
    private static final float IMAGE_HEIGHT = 470.0f;
    private static final float LINK_BUTTON_WIDTH_RATIO = 300.0f / IMAGE_WIDTH;
    private static final float LINK_BUTTON_HEIGHT_RATIO = 90.0f / IMAGE_HEIGHT;
    private static final float LINK_BUTTON_BOTTOM_MARGIN_RATIO = 10.0f / IMAGE_HEIGHT;
    private static final float CLOSE_BUTTON_SIZE_RATIO = 70.0f / IMAGE_WIDTH;

    public PopupLayout(Context context){
        super(context);
    }
    
    public PopupLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    
    public PopupLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View imageView;
        View linkButton;
        View closeButton;
        
        // Only the width is taken from the spec; the height always follows the 380:470 aspect
        // ratio.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        float ratio = width / IMAGE_WIDTH;
        int height = (int)(ratio * IMAGE_HEIGHT);

        imageView = this.getChildAt(0);
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = height;
        
        linkButton = this.getChildAt(1);
        linkButton.getLayoutParams().width = (int)(width * LINK_BUTTON_WIDTH_RATIO);
        linkButton.getLayoutParams().height = (int)(height * LINK_BUTTON_HEIGHT_RATIO);
        ((LayoutParams)linkButton.getLayoutParams()).bottomMargin = (int)(height * LINK_BUTTON_BOTTOM_MARGIN_RATIO);
        
        closeButton = this.getChildAt(2);
        closeButton.getLayoutParams().width = (int)(width * CLOSE_BUTTON_SIZE_RATIO);
        closeButton.getLayoutParams().height = closeButton.getLayoutParams().width;

        // Params are set before the superclass measures, so this pass already uses the new sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
