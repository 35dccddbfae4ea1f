package com.obrara.image.effect;

import android.content.Context;

import com.obrara.image.filter.FilterDescriptor;
import com.obrara.image.filter.FilterParameter;
import com.obrara.image.filter.gl.ShaderPairFilter;

import java.util.ArrayList;

/**
 * Two-pass morphological dilation; the same vertex/fragment pair is passed for both passes.
 */
public class DilationFilter extends ShaderPairFilter {
	private FilterDescriptor descriptor;
	
	public DilationFilter()
	{
		super();
	}

	@Override
	public void loadShader(Context context) {
		// The default radius is 1, the smallest shader pair.
		setRadius(context, 1);
	}
	
	/**
	 * Picks a shader pair per radius and loads it into both passes. The existing comment covers
	 * the mapping of 0 and out-of-range values.
	 */
	public void setRadius(Context context, int radius) {
		// 0 acts as 1; any other unknown radius falls back to 4
		String horizontalShaderName = "", verticalShaderName = "";
		
		switch (radius) {
			case 0:
			case 1:
				horizontalShaderName = "dilation_radius_one_vertex";
				verticalShaderName = "dilation_radius_one_fragment";
				break;
			case 2:
				horizontalShaderName = "dilation_radius_two_vertex";
				verticalShaderName = "dilation_radius_two_fragment";
				break;
			case 3:
				horizontalShaderName = "dilation_radius_three_vertex";
				verticalShaderName = "dilation_radius_three_fragment";
				break;
			case 4:
				horizontalShaderName = "dilation_radius_four_vertex";
				verticalShaderName = "dilation_radius_four_fragment";
				break;
			case 5:
				horizontalShaderName = "dilation_radius_five_vertex";
				verticalShaderName = "dilation_radius_five_fragment";
				break;
			default:
				horizontalShaderName = "dilation_radius_four_vertex";
				verticalShaderName = "dilation_radius_four_fragment";
				break;
		}
		
		// The same names go in twice, so the first and second passes run identical programs.
		super.loadShaders(context, horizontalShaderName, verticalShaderName, horizontalShaderName, verticalShaderName);
	}
	
	
	@Override
	public FilterDescriptor getInfo() {
		// The descriptor is built lazily and cached, so every call returns the same instance.
		if (descriptor == null)
		{
			ArrayList<FilterParameter> list = new ArrayList<FilterParameter>(1);
			list.add(new FilterParameter(5f, 1f, 3f, 1f, "Radius"));
			
			descriptor = new FilterDescriptor("Dilation", list);
		}
		
		return descriptor;
	}
}
