/*
 * Circular tilt-shift as a two-filter group: a blur filter and a parameterised fragment shader are
 * both listed as initial filters. The blur result is also wired into the shader's input 1, and the
 * shader's output ends the group. The centre, radius and fall-off setters write named uniforms on
 * that shader, and setBlurSize forwards to the blur.
 */
package com.obrara.image.effect;

import android.content.Context;
import android.graphics.PointF;

import com.obrara.image.filter.FilterDescriptor;
import com.obrara.image.filter.FilterParameter;
import com.obrara.image.filter.gl.FilterGroup;
import com.obrara.image.filter.gl.GlFilter;
import com.obrara.image.filter.gl.ParameterizedShaderFilter;

import java.util.ArrayList;

public class TiltShiftCircleFilter extends FilterGroup {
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
		
		tiltShiftFilter.loadFragmentShader(context, "tilt_shift_circle_fragment");
		addFilter(tiltShiftFilter);
		
		blurFilter.addTargetAtIndex(tiltShiftFilter, 1);
		
		initialFilters.clear();
		initialFilters.add(blurFilter);
		initialFilters.add(tiltShiftFilter);
		
		terminalFilter = tiltShiftFilter;
	}

	/**
	 * Each setter writes a uniform by its name string, which must match the name declared in
	 * tilt_shift_circle_fragment; that shader is loaded only in loadShader.
	 */
	public void setCenter(PointF value) {
		tiltShiftFilter.setPointUniform(value, "center");
	}
	
	public void setRadius(float value) {
		tiltShiftFilter.setFloatUniform(value, "radius");
	}

	public void setFocusFallOffRate(float value) {
		tiltShiftFilter.setFloatUniform(value, "focusFallOffRate");
	}

	@Override
	public FilterDescriptor getInfo() {
		if (descriptor == null)
		{
			ArrayList<FilterParameter> list = new ArrayList<FilterParameter>(5);
			list.add(new FilterParameter(6f, 1f, 2f, 10f, "Blur size", true));
			list.add(new FilterParameter(0.5f, 0f, 0.25f, 200f, "Radius", false));
			// CenterX and CenterY are separate parameters here, while setCenter takes both
			// coordinates at once as a PointF.
			list.add(new FilterParameter(1f, 0f, 0.5f, 100f, "CenterX", false));
			list.add(new FilterParameter(1f, 0f, 0.5f, 100f, "CenterY", false));
			list.add(new FilterParameter(0.5f, 0f, 0.2f, 200f, "Smooth", false));
			
			descriptor = new FilterDescriptor("Tilt shift(circle)", list, "", "", "");
		}
		
		return descriptor;
	}
}
