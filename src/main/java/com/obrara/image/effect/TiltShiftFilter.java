/*
 * Tilt-shift with top and bottom focus levels as a two-filter group: a blur filter and a
 * parameterised tilt_shift_fragment shader are both initial filters. The blur output is also wired
 * into the shader's input 1, and the shader's output ends the group. The top, bottom and fall-off
 * setters write named float uniforms on that shader, and setBlurSize forwards to the blur.
 */
package com.obrara.image.effect;

import android.content.Context;

import com.obrara.image.filter.FilterDescriptor;
import com.obrara.image.filter.FilterParameter;
import com.obrara.image.filter.gl.FilterGroup;
import com.obrara.image.filter.gl.GlFilter;
import com.obrara.image.filter.gl.ParameterizedShaderFilter;

import java.util.ArrayList;

public class TiltShiftFilter extends FilterGroup {
	private FilterDescriptor descriptor;
	
	private BlurFilter blurFilter = new BlurFilter();
	private ParameterizedShaderFilter tiltShiftFilter = new GlFilter();

	public void setBlurSize(float value) {
		blurFilter.setBlurSize(value);
	}

	@Override
	public void loadShader(Context context) {
		super.loadShader(context);
		
		blurFilter.loadShader(context);
		addFilter(blurFilter);
		
		tiltShiftFilter.loadFragmentShader(context, "tilt_shift_fragment");
		addFilter(tiltShiftFilter);
		
		blurFilter.addTargetAtIndex(tiltShiftFilter, 1);
		
		initialFilters.clear();
		initialFilters.add(blurFilter);
		initialFilters.add(tiltShiftFilter);
		
		terminalFilter = tiltShiftFilter;
	}

	/**
	 * Uniform names are passed as strings and must match those declared in tilt_shift_fragment,
	 * which loadShader loads.
	 */
	public void setTopFocusLevel(float value) {
		tiltShiftFilter.setFloatUniform(value, "topFocusLevel");
	}
	
	public void setBottomFocusLevel(float value) {
		tiltShiftFilter.setFloatUniform(value, "bottomFocusLevel");
	}

	public void setFocusFallOffRate(float value) {
		tiltShiftFilter.setFloatUniform(value, "focusFallOffRate");
	}

	@Override
	public FilterDescriptor getInfo() {
		if (descriptor == null)
		{
			// Unlike the circle variant, the list is created without a capacity hint; it ends up
			// with four entries.
			ArrayList<FilterParameter> list = new ArrayList<FilterParameter>();
			list.add(new FilterParameter(6f, 1f, 2f, 10f, "Blur size", true));
			list.add(new FilterParameter(1f, 0f, 0.4f, 100f, "Top", false));
			list.add(new FilterParameter(1f, 0f, 0.6f, 100f, "Bottom", false));
			list.add(new FilterParameter(0.5f, 0f, 0.2f, 200f, "Smooth", false));
			
			descriptor = new FilterDescriptor("Tilt shift", list, "", "", "");
		}
		
		return descriptor;
	}
}
