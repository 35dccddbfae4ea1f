/*
 * Applies a linear tilt-shift blur and then sharpens the result with an unsharp mask, exposing
 * both as one filter group. setup must run first: it initialises both stages, chains the sharpen
 * input to the tilt-shift output, sets the tilt shift as the first filter and leaves the sharpen
 * as the sole output. The top, bottom, smooth and blur-size setters delegate to the tilt-shift
 * stage. setIntensity delegates to the sharpen stage and recomputes its texel size from the
 * current output size. The descriptor is built lazily and reused.
 */
package com.obrara.effect.preset;

import android.content.Context;

import com.obrara.image.filter.gl.FilterGroup;
import com.obrara.image.filter.FilterDescriptor;
import com.obrara.image.filter.FilterParameter;
import com.obrara.image.filter.FilterSource;
import com.obrara.image.filter.FilterUtils;
import com.obrara.image.effect.TiltShiftFilter;
import com.obrara.image.effect.UnsharpMaskFilter;

import java.util.ArrayList;

public class UnsharpMaskTiltShiftFilter extends FilterGroup {
    private FilterDescriptor descriptor = null;
    private TiltShiftFilter  tiltShift = new TiltShiftFilter();    
    private UnsharpMaskFilter   unsharp    = new UnsharpMaskFilter();    
    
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
        // The earlier outputs are cleared, so only the sharpen stage is emitted and the group
        // produces the final, sharpened frame.
        outputFilters.add(unsharp);
        
        // first filter
        firstFilter = tiltShift;
    }
   

    public void setTop( float top ) {
        tiltShift.setTop(top);
    }
    public void setBottom( float bottom ) {
        tiltShift.setBottom(bottom);
    }   
    public void setSmooth( float smooth ) {
        tiltShift.setSmooth(smooth);
    }
    public void setBlurSize( float blurSize ) {
        tiltShift.setBlurSize(blurSize);
    }
    public void setIntensity(float alpha) {
        unsharp.setIntensity(alpha);
        // The output width and height are read at call time, so setting intensity before the
        // output size is established gives a texel size based on whatever size the group reports
        // then.
        unsharp.setTexelSize( FilterUtils.computeTexelSize(getOutputWidth(), getOutputHeight(), 1.0f));
    }
    
    
    
    /* Filter Descriptor */
    @Override
    public FilterDescriptor getDescriptor() {
        if( descriptor == null ) {
            // Five entries are listed in a fixed order: blur size, top, bottom, smooth, intensity.
            // The first four belong to the tilt-shift stage and the last to the sharpen.
            ArrayList<FilterParameter> parameters = new ArrayList<FilterParameter>(5);
            parameters.add(new FilterParameter(6.0f, 1.0f, 2.0f, 10.0f, "Blur size", true));
            parameters.add( new FilterParameter(1.0f, 0.0f, 0.4f, 100.0f, "Top", false) );
            parameters.add( new FilterParameter(1.0f, 0.0f, 0.6f, 100.0f, "Bottom", false) );
            parameters.add( new FilterParameter(0.5f, 0.0f, 0.2f, 200.0f, "Smooth", false) );
            parameters.add(new FilterParameter(7.0f, 0.0f, 1.0f, 10.0f, "Intensity"));
            descriptor = new FilterDescriptor("UnsharpMaskTiltShiftFilter", parameters, null, "", "");
        }
        return descriptor;
    }
    
}
