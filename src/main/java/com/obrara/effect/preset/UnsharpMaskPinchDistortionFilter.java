/*
 * Builds a two-stage preset in which a pinch distortion feeds an unsharp-mask sharpen. setup wires
 * the stages together, and only the sharpen stage is registered as the group's output. setScale
 * forwards to the distortion stage. setIntensity forwards to the sharpen stage and also recomputes
 * its texel size from the group's output size at that moment. getDescriptor lazily builds and
 * caches the parameter list exposed for this preset.
 */
package com.obrara.effect.preset;

import android.content.Context;

import com.obrara.image.filter.gl.FilterGroup;
import com.obrara.image.filter.FilterDescriptor;
import com.obrara.image.filter.FilterParameter;
import com.obrara.image.filter.FilterSource;
import com.obrara.image.filter.FilterUtils;
import com.obrara.image.filter.gl.distortion.PinchDistortionFilter;
import com.obrara.image.effect.UnsharpMaskFilter;

import java.util.ArrayList;

public class UnsharpMaskPinchDistortionFilter extends FilterGroup {
    private FilterDescriptor     descriptor = null;
    private PinchDistortionFilter pinch      = new PinchDistortionFilter();    
    private UnsharpMaskFilter   unsharp    = new UnsharpMaskFilter();
    
    
    @Override
    public void setup(Context context) {
        super.setup(context);
        
        /* pinch distortion */     
        pinch.setup(context);
        addFilter(pinch);        
        
        /* sharpen */
        unsharp.setup(context);
        addFilter(unsharp);
        
        // pinch distortion filter -> sharpen
        unsharp.setInput((FilterSource) pinch);
        
        // align render pass
        outputFilters.clear();
        // Clearing before adding leaves the sharpen stage as the single output, so the group's
        // result is the end of the chain.
        outputFilters.add(unsharp);
        
        // first filter
        firstFilter = pinch;
    }
   

    
    public void setScale( float scale ) {        
        pinch.setScale(scale);
    }
    public void setIntensity(float alpha) {
        unsharp.setIntensity(alpha);
        // Texel size is taken from the current output width and height, so it is refreshed only
        // when intensity is set; call this after the output size is known.
        unsharp.setTexelSize( FilterUtils.computeTexelSize(getOutputWidth(), getOutputHeight(), 1.0f));
    }
    
    
    
    /* Filter Descriptor */
    @Override
    public FilterDescriptor getDescriptor() {
        // The list is built once on first request, and later calls return the same cached
        // descriptor.
        if( descriptor == null ) {
            ArrayList<FilterParameter> parameters = new ArrayList<FilterParameter>(2);        
            parameters.add(new FilterParameter(1.0f, -1.0f, -0.2f, 10.f, "Scale"));       
            parameters.add(new FilterParameter(7.0f, 0.0f, 1.0f, 10.0f, "Intensity"));
            descriptor = new FilterDescriptor("UnsharpMaskPinchDistortionFilter", parameters, null, "olleh_UnsharpMaskPinchDistortionFilter", "item_UnsharpMaskPinchDistortionFilter");
        }
        return descriptor;
    }
    
}
