/*
 * Builds a threshold effect whose result is combined with an opacity-scaled copy of the group
 * input. The input feeds the threshold and opacity filters. The opacity output goes through the
 * blend filter into slot 1 of the combine filter, the threshold output fills its default slot, and
 * the combine filter gives the group's output.
 */
package com.obrara.effect.preset;

import android.content.Context;

import com.obrara.image.filter.FilterParameter;
import com.obrara.image.filter.PresetInfo;
import com.obrara.image.filter.core.FilterGroup;
import com.obrara.image.filter.core.basic.CombineFilter;
import com.obrara.image.filter.core.effect.OpacityFilter;
import com.obrara.image.effect.ThresholdFilter;
import com.obrara.image.filter.core.process.BlendFilter;

import java.util.ArrayList;

public class BlurThresholdPreset extends FilterGroup {
	private CombineFilter sourceFilter;
	private BlendFilter blendFilter;
	private ThresholdFilter thresholdFilter;
	private OpacityFilter opacityFilter;
	private PresetInfo presetInfo;

	public BlurThresholdPreset() {
		thresholdFilter = new ThresholdFilter();
		opacityFilter = new OpacityFilter();
		blendFilter = new BlendFilter();
		sourceFilter = new CombineFilter();
	}

	public void setBlurSize(float blurSize) {
		thresholdFilter.setBlurSize(blurSize);
	}

	/**
	 * This overloads setup(Context) rather than overriding it: it sets up each member filter,
	 * fixes both opacities once, and links the filters, while the setters below reach only the
	 * threshold filter.
	 */
	public void setup(Context context, float opacity, float blendOpacity) {
		super.setup(context);
		blendFilter.setup(context);
		blendFilter.setOpacity(blendOpacity);
		addFilter(blendFilter);
		sourceFilter.setup(context);
		addFilter(sourceFilter);
		thresholdFilter.setup(context);
		addFilter(thresholdFilter);
		opacityFilter.setup(context);
		opacityFilter.setOpacity(opacity);
		addFilter(opacityFilter);
		// The threshold output and the blended result meet in the final filter.
		opacityFilter.addTarget(blendFilter);
		blendFilter.addTargetAt(sourceFilter, 1);
		thresholdFilter.addTarget(sourceFilter);
		// Clearing drops any entries registered earlier, so only the threshold and opacity filters
		// receive the group input.
		initialFilters.clear();
		initialFilters.add(thresholdFilter);
		initialFilters.add(opacityFilter);
		terminalFilter = sourceFilter;
	}

	public void setThreshold(float threshold) {
		thresholdFilter.setThreshold(threshold);
	}

	@Override
	public PresetInfo getPreset() {
		// The preset is built on the first call and cached, so every later call returns the same
		// object.
		if (presetInfo == null) {
			ArrayList<FilterParameter> parameters = new ArrayList<FilterParameter>(3);
			parameters.add(new FilterParameter(6.0f, 0.0f, 0.4f, 10.0f, "Blur size", true));
			parameters.add(new FilterParameter(1.0f, 0.0f, 0.08f, 100.0f, "Threshold", true));
			parameters.add(new FilterParameter(1.0f, 0.0f, 0.3f, 100.0f, "Opacity"));
			presetInfo = new PresetInfo("Custom14", parameters, null, "olleh_Custom14", "item_Custom14");
		}
		return presetInfo;
	}
}
