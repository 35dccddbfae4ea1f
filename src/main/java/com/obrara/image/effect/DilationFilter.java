/*
 * Dilation as a two-pass shader filter, with the kernel chosen by radius. setRadius maps the
 * radius to one named vertex/fragment shader pair and hands that same pair to both passes through
 * loadShaders. loadShader is the default entry and loads radius 1. getInfo describes a single
 * "Radius" parameter, building the descriptor once and keeping it in a field.
 */
package com.obrara.image.effect;

import android.content.Context;

import com.obrara.image.filter.FilterDescriptor;
import com.obrara.image.filter.FilterParameter;
import com.obrara.image.filter.gl.ShaderPairFilter;

import java.util.ArrayList;

public class DilationFilter extends ShaderPairFilter {
	/**
	 * Built lazily by getInfo and then reused for every later call.
	 */
	private FilterDescriptor descriptor;
	
	public DilationFilter()
	{
		super();
	}

	@Override
	public void loadShader(Context context) {
		setRadius(context, 1);
	}
	
	/**
	 * Picks a shader pair per radius and loads it into both passes.
	 */
	public void setRadius(Context context, int radius) {
		// 0 acts as 1; any other unknown radius falls back to 4
		String vertexShaderName = "", fragmentShaderName = "";
		
		// Every branch assigns both names, so the empty starting values never reach loadShaders.
		// Example: radius 7 and radius -1 both hit default and load the radius-four pair, and
		// radius 0 loads the radius-one pair.
		switch (radius) {
			case 0:
			case 1:
				vertexShaderName = "dilation_radius_one_vertex";
				fragmentShaderName = "dilation_radius_one_fragment";
				break;
			case 2:
				vertexShaderName = "dilation_radius_two_vertex";
				fragmentShaderName = "dilation_radius_two_fragment";
				break;
			case 3:
				vertexShaderName = "dilation_radius_three_vertex";
				fragmentShaderName = "dilation_radius_three_fragment";
				break;
			case 4:
				vertexShaderName = "dilation_radius_four_vertex";
				fragmentShaderName = "dilation_radius_four_fragment";
				break;
			case 5:
				vertexShaderName = "dilation_radius_five_vertex";
				fragmentShaderName = "dilation_radius_five_fragment";
				break;
			default:
				vertexShaderName = "dilation_radius_four_vertex";
				fragmentShaderName = "dilation_radius_four_fragment";
				break;
		}
		
		super.loadShaders(context, vertexShaderName, fragmentShaderName, vertexShaderName, fragmentShaderName);
	}
	
	
	@Override
	public FilterDescriptor getInfo() {
		if (descriptor == null)
		{
			ArrayList<FilterParameter> list = new ArrayList<FilterParameter>(1);
			list.add(new FilterParameter(5f, 1f, 3f, 1f, "Radius"));
			
			descriptor = new FilterDescriptor("Dilation", list);
		}
		
		return descriptor;
	}
}
