/*
 * RGB opening as a two-filter group: the RGB erosion filter feeds the RGB dilation filter, and
 * both are loaded with the same radius. setRadius does all of the group setup, so loadShader is
 * just that setup at radius 1.
 */
package com.obrara.image.effect;

import android.content.Context;

import com.obrara.image.filter.FilterDescriptor;
import com.obrara.image.filter.FilterParameter;
import com.obrara.image.filter.gl.FilterGroup;

import java.util.ArrayList;

public class RgbOpeningFilter extends FilterGroup {
	private FilterDescriptor descriptor;
	
	private RgbErosionFilter rgbErosionFilter = new RgbErosionFilter();
	private RgbDilationFilter rgbDilationFilter = new RgbDilationFilter();
	
	public RgbOpeningFilter()
	{
		super();
	}

	@Override
	public void loadShader(Context context) {
		setRadius(context, 1);
	}
	
	/**
	 * Starts from the base group setup and then loads each member's shaders. Both members map 0 to
	 * their radius-one shaders and any value outside 0 to 5 to their radius-four shaders.
	 */
	public void setRadius(Context context, int radius) {
		super.loadShader(context);

		rgbErosionFilter.setRadius(context, radius);
		addFilter(rgbErosionFilter);

		rgbDilationFilter.setRadius(context, radius);
		addFilter(rgbDilationFilter);

		rgbErosionFilter.addTarget(rgbDilationFilter);

		initialFilters.clear();
		initialFilters.add(rgbErosionFilter);
		
		terminalFilter = rgbDilationFilter;
	}
	
	@Override
	public FilterDescriptor getInfo() {
		if (descriptor == null)
		{
			ArrayList<FilterParameter> list = new ArrayList<FilterParameter>(1);
			list.add(new FilterParameter(5f, 1f, 3f, 1f, "Radius"));
			
			descriptor = new FilterDescriptor("RGB opening", list);
		}
		
		return descriptor;
	}
}
