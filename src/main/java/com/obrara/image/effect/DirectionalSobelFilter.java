/*
 * Directional Sobel edge detection as a single-shader filter: loadShader loads one named fragment
 * shader, and getInfo lazily builds and caches a descriptor with one "Line width" parameter.
 */
package com.obrara.image.effect;

import android.content.Context;

import com.obrara.image.filter.FilterDescriptor;
import com.obrara.image.filter.FilterParameter;
import com.obrara.image.filter.gl.ShaderFilter;

import java.util.ArrayList;

public class DirectionalSobelFilter extends ShaderFilter {
	private FilterDescriptor descriptor;
	
	public DirectionalSobelFilter() {
		super();
	}

	@Override
	public void loadShader(Context context) {
		super.loadFragmentShader(context, "directional_sobel_edge_detection_fragment");
	}
	
	@Override
	public FilterDescriptor getInfo() {
		// Created on the first call only; later calls return the same descriptor.
		if (descriptor == null)
		{
			ArrayList<FilterParameter> list = new ArrayList<FilterParameter>(1);
			list.add(new FilterParameter(4f, 0f, 1f, 50f, "Line width", true));
			
			descriptor = new FilterDescriptor("Directional sobel edge detection", list);
		}
		
		return descriptor;
	}
}
