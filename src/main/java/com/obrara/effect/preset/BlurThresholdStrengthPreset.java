/*
 * Builds a seven-filter effect. A thresholded, blurred and high-pass filtered copy of the input is
 * blended and fed to an extract filter beside the group input, and the extract result is then
 * combined with a separately blended copy of the input. The group input goes to three entry
 * filters. Each setter forwards its value to the single member filter that owns it.
 */
package com.obrara.effect.preset;

import android.content.Context;

import com.obrara.image.filter.FilterParameter;
import com.obrara.image.filter.FilterTarget;
import com.obrara.image.filter.PresetInfo;
import com.obrara.image.filter.core.FilterGroup;
import com.obrara.image.filter.core.basic.CombineFilter;
import com.obrara.image.filter.core.basic.ExtractFilter;
import com.obrara.image.effect.HighPassFilter;
import com.obrara.image.effect.ThresholdFilter;
import com.obrara.image.filter.core.process.BlendFilter;
import com.obrara.image.filter.core.process.BlurFilter;

import java.util.ArrayList;

public class BlurThresholdStrengthPreset extends FilterGroup {
	private CombineFilter secondSourceFilter;
	private BlendFilter secondBlendFilter;
	private BlendFilter blendFilter;
	private ExtractFilter extractFilter;
	private ThresholdFilter thresholdFilter;
	private BlurFilter blurFilter;
	private HighPassFilter strengthFilter;
	private PresetInfo presetInfo;

	public BlurThresholdStrengthPreset() {
		thresholdFilter = new ThresholdFilter();
		blurFilter = new BlurFilter();
		strengthFilter = new HighPassFilter();
		blendFilter = new BlendFilter();
		extractFilter = new ExtractFilter();
		secondBlendFilter = new BlendFilter();
		secondSourceFilter = new CombineFilter();
	}

	/**
	 * The blur size goes to the threshold filter, not to blurFilter; nothing in this class
	 * configures blurFilter beyond its setup call.
	 */
	public void setBlurSize(float blurSize) {
		thresholdFilter.setBlurSize(blurSize);
	}

	@Override
	public void setup(Context context) {
		// Every member is set up and registered before any link is made. Opacities are not set
		// here and are left to setOpacity and setSecondOpacity.
		super.setup(context);
		thresholdFilter.setup(context);
		addFilter(thresholdFilter);
		blurFilter.setup(context);
		addFilter(blurFilter);
		strengthFilter.setup(context);
		addFilter(strengthFilter);
		blendFilter.setup(context);
		addFilter(blendFilter);
		extractFilter.setup(context);
		addFilter(extractFilter);
		secondBlendFilter.setup(context);
		addFilter(secondBlendFilter);
		secondSourceFilter.setup(context);
		addFilter(secondSourceFilter);
		// Threshold -> blur -> strength -> blend, whose output is the second input of the extract filter.
		thresholdFilter.addTarget(blurFilter);
		blurFilter.addTarget(strengthFilter);
		strengthFilter.addTarget((FilterTarget) blendFilter);
		blendFilter.addTargetAt(extractFilter, 1);
		// In a separate branch, the second blend output fills slot 1 of the final combine filter,
		// whose default slot takes the extract output.
		secondBlendFilter.addTargetAt(secondSourceFilter, 1);
		extractFilter.addTarget(secondSourceFilter);
		// Clearing discards earlier entries, so only these three filters receive the group input,
		// and the extract filter gets that input as well as the processed branch in slot 1.
		initialFilters.clear();
		initialFilters.add(thresholdFilter);
		initialFilters.add(extractFilter);
		initialFilters.add(secondBlendFilter);
		// The second combine filter is the terminal, so the group's output comes from combining
		// the extract output with the second blend.
		terminalFilter = secondSourceFilter;
	}

	public void setThreshold(float threshold) {
		thresholdFilter.setThreshold(threshold);
	}

	public void setStrength(float strength) {
		strengthFilter.setStrength(strength);
	}

	/**
	 * This sets the blend at the end of the threshold branch; setSecondOpacity sets the blend that
	 * feeds the final combine.
	 */
	public void setOpacity(float opacity) {
		blendFilter.setOpacity(opacity);
	}

	public void setSecondOpacity(float opacity) {
		secondBlendFilter.setOpacity(opacity);
	}

	@Override
	public PresetInfo getPreset() {
		if (presetInfo == null) {
			// The preset is built once and cached. Its entries are listed in the order the setters
			// appear in this class, and the two entries labelled Opacity differ only by position.
			ArrayList<FilterParameter> parameters = new ArrayList<FilterParameter>(5);
			parameters.add(new FilterParameter(6.0f, 0.0f, 0.4f, 10.0f, "Blur size", true));
			parameters.add(new FilterParameter(1.0f, 0.0f, 0.08f, 100.0f, "Threshold", true));
			parameters.add(new FilterParameter(1.0f, 0.0f, 0.5f, 100.0f, "Strength"));
			parameters.add(new FilterParameter(1.0f, 0.0f, 0.8f, 100.0f, "Opacity"));
			parameters.add(new FilterParameter(1.0f, 0.0f, 0.3f, 100.0f, "Opacity"));
			presetInfo = new PresetInfo("Custom16", parameters, null, "olleh_Custom16", "item_Custom16");
		}
		return presetInfo;
	}
}
