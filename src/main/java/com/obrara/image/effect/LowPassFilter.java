/*
 * Smoothing built from a dissolve blend and a plain blend filter wired into a loop, with the
 * dissolve filter as both the group's only entry and its output. setStrength sets the dissolve
 * mixture, and loadShader starts it at 0.5.
 */
package com.obrara.image.effect;

import android.content.Context;

import com.obrara.image.filter.FilterDescriptor;
import com.obrara.image.filter.FilterParameter;
import com.obrara.image.filter.gl.BlendFilter;
import com.obrara.image.filter.gl.FilterGroup;
import com.obrara.a.a.a.blend.DissolveBlendFilter;

import java.util.ArrayList;

public class LowPassFilter extends FilterGroup {
	private FilterDescriptor descriptor;
	
	private DissolveBlendFilter dissolveFilter = new DissolveBlendFilter();
	/**
	 * Package-private, unlike the other member; its only link is into the dissolve filter's input
	 * 1.
	 */
	BlendFilter blendFilter = new BlendFilter();
	
	public LowPassFilter() {
		super();
	}

	public void setStrength(float value) {
		dissolveFilter.setMixture(value);
	}
	
	@Override
    public void loadShader(Context context) {
		super.loadShader(context);
		
		dissolveFilter.loadShader(context);
		addFilter(dissolveFilter);
		
		blendFilter.loadShader(context);
        addFilter(blendFilter);
        
        // the dissolve output is fed back into its own second input
        blendFilter.addTargetAtIndex(dissolveFilter, 1);
        dissolveFilter.addTarget(blendFilter);
        
        // Called once both links of the loop exist and before the group's entry and exit are set.
        dissolveFilter.prepare();
        
        initialFilters.clear();
        initialFilters.add(dissolveFilter);
        
        terminalFilter = dissolveFilter;

        setStrength(0.5f);
    }
	
	@Override
	public FilterDescriptor getInfo() {
		if (descriptor == null)
		{
			ArrayList<FilterParameter> list = new ArrayList<FilterParameter>(1);
			list.add(new FilterParameter(1f, 0f, 0.5f, 10f, "Strength"));
			
			descriptor = new FilterDescriptor("Low pass", list);
		}
		
		return descriptor;
	}
}
