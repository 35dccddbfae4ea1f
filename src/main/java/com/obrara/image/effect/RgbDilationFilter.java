/*
 * RGB dilation as a two-pass shader filter: setRadius picks a named shader pair for the radius and
 * loads that same pair into both passes. The vertex shaders are the plain dilation ones, and only
 * the fragment shaders are RGB variants. loadShader defaults to radius 1, and getInfo caches one
 * descriptor with a single "Radius" parameter.
 */
package com.obrara.image.effect;

import android.content.Context;

import com.obrara.image.filter.FilterDescriptor;
import com.obrara.image.filter.FilterParameter;
import com.obrara.image.filter.gl.ShaderPairFilter;

import java.util.ArrayList;

public class RgbDilationFilter extends ShaderPairFilter {
	private FilterDescriptor descriptor;
	
	public RgbDilationFilter()
	{
		super();
	}

	@Override
	public void loadShader(Context context) {
		setRadius(context, 1);
	}
	
	public void setRadius(Context context, int radius) {
		// 0 acts as 1; any other unknown radius falls back to 4
		String vertexShaderName = "", fragmentShaderName = "";
		
		// All branches set both names, so the empty starting strings are always replaced. Example:
		// radius 9 falls to default and loads dilation_radius_four_vertex with
		// rgb_dilation_radius_four_fragment.
		switch (radius) {
			case 0:
			case 1:
				vertexShaderName = "dilation_radius_one_vertex";
				fragmentShaderName = "rgb_dilation_radius_one_fragment";
				break;
			case 2:
				vertexShaderName = "dilation_radius_two_vertex";
				fragmentShaderName = "rgb_dilation_radius_two_fragment";
				break;
			case 3:
				vertexShaderName = "dilation_radius_three_vertex";
				fragmentShaderName = "rgb_dilation_radius_three_fragment";
				break;
			case 4:
				vertexShaderName = "dilation_radius_four_vertex";
				fragmentShaderName = "rgb_dilation_radius_four_fragment";
				break;
			case 5:
				vertexShaderName = "dilation_radius_five_vertex";
				fragmentShaderName = "rgb_dilation_radius_five_fragment";
				break;
			default:
				vertexShaderName = "dilation_radius_four_vertex";
				fragmentShaderName = "rgb_dilation_radius_four_fragment";
				break;
		}
		
		super.loadShaders(context, vertexShaderName, fragmentShaderName, vertexShaderName, fragmentShaderName);
	}
	
	
	@Override
	public FilterDescriptor getInfo() {
		// Built on the first call only; later calls return the cached descriptor.
		if (descriptor == null)
		{
			ArrayList<FilterParameter> list = new ArrayList<FilterParameter>(1);
			list.add(new FilterParameter(5f, 1f, 3f, 1f, "Radius"));
			
			descriptor = new FilterDescriptor("RGB dilation", list);
		}
		
		return descriptor;
	}
}
