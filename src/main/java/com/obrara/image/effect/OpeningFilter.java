/*
 * Morphological opening as a two-filter group: an erosion pass feeds a dilation pass of the same
 * radius. setRadius performs the whole group setup, so loadShader simply runs it with radius 1,
 * and changing the radius means running the setup again.
 */
package com.obrara.image.effect;

import android.content.Context;

import com.obrara.image.filter.FilterDescriptor;
import com.obrara.image.filter.FilterParameter;
import com.obrara.image.filter.gl.FilterGroup;

import java.util.ArrayList;

public class OpeningFilter extends FilterGroup {
	private FilterDescriptor descriptor;
	
	private ErosionFilter erosionFilter = new ErosionFilter();
	private DilationFilter dilationFilter = new DilationFilter();
	
	public OpeningFilter()
	{
		super();
	}

	@Override
	public void loadShader(Context context) {
		setRadius(context, 1);
	}
	
	/**
	 * Both members get the same radius; for the dilation side, 0 acts as 1 and values outside 0 to
	 * 5 load the radius-four shaders.
	 */
	public void setRadius(Context context, int radius) {
		super.loadShader(context);
		
		erosionFilter.setRadius(context, radius);
		addFilter(erosionFilter);
		
		dilationFilter.setRadius(context, radius);
		addFilter(dilationFilter);
		
		erosionFilter.addTarget(dilationFilter);
		
		initialFilters.clear();
		initialFilters.add(erosionFilter);
		
		terminalFilter = dilationFilter;
	}
	
	@Override
	public FilterDescriptor getInfo() {
		if (descriptor == null)
		{
			ArrayList<FilterParameter> list = new ArrayList<FilterParameter>(1);
			list.add(new FilterParameter(5f, 1f, 3f, 1f, "Radius"));
			
			descriptor = new FilterDescriptor("A/F7", list);
		}
		
		return descriptor;
	}
}
