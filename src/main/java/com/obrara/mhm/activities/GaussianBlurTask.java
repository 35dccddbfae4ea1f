/*
 * Worker thread that builds the blurred source for tilt shift. It copies the original bitmap,
 * applies the Gaussian blur filter with parameter 8, and hands the result to the filter utilities.
 * It then clicks the button for the current tilt type so the effect is redrawn. The shared
 * processor is configured in the constructor and released at the end of run.
 */
package com.obrara.mhm.activities;

import android.graphics.Bitmap;

import com.obrara.imaging.filter.FilterUtils;
import com.obrara.imaging.filter.ImageProcessor;

class GaussianBlurTask extends Thread {
    
	final TiltShiftActivity activity;
	
    ImageProcessor processor = ImageProcessor.getInstance();
    
    public GaussianBlurTask(TiltShiftActivity activity) {
    	this.activity = activity;
    	
        processor.configure(1, 1);
    }
    
    @Override
    public void run() {
    	
    	// A mutable ARGB_8888 copy leaves originalBitmap untouched, so the blur can always be
    	// redone from it.
    	activity.sourceBitmap = activity.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
    	FilterUtils.applyFilter(activity, "Gaussian blur", new float[] { 8f }, activity.sourceBitmap.getWidth(), activity.sourceBitmap.getHeight());
    	FilterUtils.setSource(activity, activity.sourceBitmap);
    	
    	// Tilt type 1 is the circle shape, 2 the rectangle shape
    	if (activity.tiltShiftView.getTiltType() == 1) {
    		activity.circleButton.performClick();
    	} else if (activity.tiltShiftView.getTiltType() == 2) {
    		activity.rectangleButton.performClick();
    	} else {
    		// Any tilt type other than 1 or 2 selects the x button.
    		activity.xButton.performClick();
    	}
    	
    	processor.release();
    }
}
