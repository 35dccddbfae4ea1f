/*
 * Combines a circular tilt-shift blur with an unsharp-mask sharpen, running the blur first and
 * sharpening its result. setup sets up both inner filters, adds them to the group, links the
 * sharpen input to the tilt-shift output, and marks the tilt shift as the entry stage and the
 * sharpen as the only output. The radius, center, smooth and falloff setters pass straight through
 * to the tilt-shift stage. Intensity goes to the sharpen stage together with a texel size derived
 * from the group's output dimensions. getDescriptor describes the adjustable values in a list that
 * is created once and cached.
 */
package com.obrara.effect.preset;

import android.content.Context;
import android.graphics.PointF;

import com.obrara.image.filter.gl.FilterGroup;
import com.obrara.image.filter.FilterDescriptor;
import com.obrara.image.filter.FilterParameter;
import com.obrara.image.filter.FilterSource;
import com.obrara.image.filter.FilterUtils;
import com.obrara.image.effect.TiltShiftCircleFilter;
import com.obrara.image.effect.UnsharpMaskFilter;

import java.util.ArrayList;

public class UnsharpMaskTiltShiftCircleFilter extends FilterGroup {
    private FilterDescriptor       descriptor = null;
    private TiltShiftCircleFilter tiltShift = new TiltShiftCircleFilter();    
    private UnsharpMaskFilter     unsharp = new UnsharpMaskFilter();
    
    
    @Override
    public void setup(Context context) {
        super.setup(context);
        
        /* tilt shift */
        tiltShift.setup(context);
        addFilter(tiltShift);        
        
        /* sharpen */
        unsharp.setup(context);
        addFilter(unsharp);    
        
        // tilt shift -> sharpen
        unsharp.setInput((FilterSource) tiltShift);
        
        // align render pass
        outputFilters.clear();
        // After clearing, only the sharpen stage remains as output, so the intermediate tilt-shift
        // frame is not the group's result.
        outputFilters.add(unsharp);
        
        // first filter
        firstFilter   = tiltShift;
    }
    
    public void setRadius(float radius) {
        tiltShift.setRadius(radius);
    }
    public void setCenter(PointF center) {
        tiltShift.setCenter(center);
    }    
    public void setSmooth(float smooth) {
        tiltShift.setSmooth(smooth);
    }        
	public void setFalloff(float falloff) {
	    tiltShift.setFalloff(falloff);
	}
    public void setIntensity(float alpha) {
        unsharp.setIntensity(alpha);
        // The texel size reflects the output size at the moment of the call; if the output is
        // resized later, it stays at the old value until intensity is set again.
        unsharp.setTexelSize( FilterUtils.computeTexelSize(getOutputWidth(), getOutputHeight(), 1.0f));
    }
    
    
    
    /* Filter Descriptor */
    @Override
    public FilterDescriptor getDescriptor() {
        if( descriptor == null ) {                       
            // Six entries are listed in a fixed order: blur size, radius, center X, center Y,
            // smooth, intensity. Consumers reading the descriptor see them in that order.
            ArrayList<FilterParameter> parameters = new ArrayList<FilterParameter>(6);
            parameters.add(new FilterParameter(6.0f, 1.0f, 2.0f, 10.0f, "Blur size", true));
            parameters.add(new FilterParameter(0.5f, 0.0f, 0.25f, 200.0f, "Radius", false));
            parameters.add(new FilterParameter(1.f, 0.0f, 0.5f, 100.0f, "CenterX", false));
            parameters.add(new FilterParameter(1.f, 0.0f, 0.5f, 100.0f, "CenterY", false));
            parameters.add(new FilterParameter(0.5f, 0.0f, 0.2f, 200.0f, "Smooth", false));
            parameters.add(new FilterParameter(7.0f, 0.0f, 1.0f, 10.0f, "Intensity"));        
            // Both trailing identifiers are passed as empty strings here, unlike the pinch preset,
            // which supplies named ones.
            descriptor = new FilterDescriptor("UnsharpMaskTiltShiftCircleFilter", parameters, null, "", "");
        }        
        return descriptor;
    }


}
