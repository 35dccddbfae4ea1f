/*
 * Shared state for circle and line tilt-shift settings; each subclass rescales its own geometry to
 * a new image size.
 */
package com.obrara.mhm.tiltshift;

import android.content.Context;
import android.graphics.PointF;

public abstract class TiltShiftSettings {

	public PointF center = new PointF();
	public int sliderCurrentValue;
	public int sliderLastValue;
	public int direction;
	public int viewWidth;
	public int viewHeight;

	public abstract void rescale(int width, int height, int originWidth, int originHeight, Context context);

}
