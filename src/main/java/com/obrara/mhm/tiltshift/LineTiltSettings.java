/*
 * Line focus settings that hold a flat array of x,y point pairs and a rotation in radians. The
 * points can be rotated about the center and rescaled to a new image size.
 */
package com.obrara.mhm.tiltshift;

import android.content.Context;
import android.graphics.Matrix;

public class LineTiltSettings extends TiltShiftSettings {

	public float[] points;
	public float rotation;

	// Rotates the line points around the center; rotation is stored in radians.
	public void applyRotation() {
		Matrix originalMatrix = new Matrix();
		// Matrix takes degrees, so π/2 radians becomes 90; mapPoints then rewrites the array in
		// place.
		originalMatrix.preRotate((float) (rotation * (180.0 / Math.PI)), center.x, center.y);
		originalMatrix.mapPoints(points);
	}

	@Override
	public void rescale(int width, int height, int originWidth, int originHeight, Context context) {
		float scaleW = (float) width / originWidth;
		float scaleH = (float) height / originHeight;

		for (int i = 0; i < points.length; i++) {
			if (i % 2 == 0) {
				points[i] *= scaleW;
			} else {
				points[i] *= scaleH;
			}
		}
		center.x *= scaleW;
		center.y *= scaleH;
	}
}
