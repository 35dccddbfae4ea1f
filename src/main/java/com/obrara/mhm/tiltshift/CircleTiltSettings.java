/*
 * Circle focus settings. Rescaling multiplies center x and the inner radius by the width ratio,
 * and center y and the outer radius by the height ratio; going from 1000 to 500 pixels wide halves
 * x.
 */
package com.obrara.mhm.tiltshift;

import android.content.Context;

public class CircleTiltSettings extends TiltShiftSettings {
	public float innerRadius;
	public float outerRadius;

	@Override
	public void rescale(int width, int height, int originWidth, int originHeight, Context context) {
		float scaleW = (float) width / originWidth;
		float scaleH = (float) height / originHeight;

		center.x *= scaleW;
		center.y *= scaleH;
		innerRadius *= scaleW;
		outerRadius *= scaleH;
	}

}
