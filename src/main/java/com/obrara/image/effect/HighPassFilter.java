/*
 * Combines four filters into one group: a blur feeding a grayscale pass, a subtract blend with
 * adjustable intensity, and an overlay blend that receives both branches and produces the group's
 * output. All members and links are set up in loadShader, which must run before the group is used.
 * setStrength and setBlurSize only forward to the subtract and blur members.
 */
package com.obrara.image.effect;

import android.content.Context;

import com.obrara.image.filter.FilterDescriptor;
import com.obrara.image.filter.FilterParameter;
import com.obrara.image.filter.gl.FilterGroup;
import com.obrara.a.a.a.blend.OverlayBlendFilter;
import com.obrara.image.filter.gl.color.GrayScaleFilter;
import com.obrara.image.filter.gl.color.SubtractBlendFilter;

import java.util.ArrayList;

public class HighPassFilter extends FilterGroup {
	private FilterDescriptor descriptor;
	
	private BlurFilter blurFilter = new BlurFilter();
	private GrayScaleFilter grayscaleFilter = new GrayScaleFilter();
	private SubtractBlendFilter subtractFilter = new SubtractBlendFilter();
	private OverlayBlendFilter passthroughFilter = new OverlayBlendFilter();
	
	public HighPassFilter() {
		super();
	}

	public void setStrength(float value) {
		subtractFilter.setIntensity(value);
	}
	
	@Override
	public void loadShader(Context context) {
		// Runs the base group setup before any member is added or linked.
		super.loadShader(context);
		
		blurFilter.loadShader(context);
		addFilter(blurFilter);
		
		grayscaleFilter.loadShader(context);
		addFilter(grayscaleFilter);
		
		subtractFilter.loadShader(context);
		subtractFilter.setIntensity(0.5f);
		addFilter(subtractFilter);
		
		passthroughFilter.loadShader(context);
		// passthroughFilter is the terminal blend and is added last.
		addFilter(passthroughFilter);
		
		// Blur output goes to grayscale, grayscale goes into input 1 of the final blend, and the
		// subtract filter's output is also targeted at that blend.
		blurFilter.addTarget(grayscaleFilter);
		grayscaleFilter.addTargetAtIndex(passthroughFilter, 1);
		subtractFilter.addTarget(passthroughFilter);
		
		initialFilters.clear();
		// The blur and subtract members are both entry filters, so the subtract branch does not
		// pass through the blur.
		initialFilters.add(blurFilter);
		initialFilters.add(subtractFilter);
		
		terminalFilter = passthroughFilter;
		
		// Sets the intensity to 0.5 again through setStrength, the same value given directly
		// above.
		setStrength(0.5f);
	}
	
	public void setBlurSize(float value) {
		blurFilter.setBlurSize(value);
	}
	
	@Override
	public FilterDescriptor getInfo() {
		if (descriptor == null)
		{
			ArrayList<FilterParameter> list = new ArrayList<FilterParameter>(2);
			list.add(new FilterParameter(1f, 0f, 0.5f, 100f, "Strength"));
			list.add(new FilterParameter(6f, 1f, 2f, 10f, "Blur size", true));
			
			descriptor = new FilterDescriptor("High pass", list);
		}
		
		return descriptor;
	}
}
