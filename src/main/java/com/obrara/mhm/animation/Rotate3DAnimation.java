/*
 * Animates a rotation about the Y axis while moving the view in depth, using an
 * android.graphics.Camera for each frame. The angle moves linearly from fromDegrees to toDegrees,
 * and the depth moves between 0 and depthZ in the direction set by reverse. The resulting matrix
 * is shifted so the turn happens about the given centre.
 */
package com.obrara.mhm.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical axis through the given centre, moving it depthZ away in depth
 * on the way (reverse: going out, else coming back).
 */
public class Rotate3DAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float depthZ;
	private final boolean reverse;
	private Camera camera;

	public Rotate3DAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// applyTransformation relies on this Camera, so initialize must run first, as the
		// animation framework does before drawing.
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear in interpolated time: going from 0 to 90 degrees, time 0.5 gives 45.
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		camera.save();
		// With reverse the depth grows from 0 to depthZ; without it, it shrinks from depthZ back
		// to 0.
		camera.translate(0.0f, 0.0f, reverse ? depthZ * interpolatedTime : depthZ * (1.0f - interpolatedTime));
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		// save and restore bracket the per-frame changes, so each frame starts from the same
		// camera state.
		camera.restore();
		// Moving the centre to the origin before the camera matrix and back afterwards makes the
		// turn pivot on (centerX, centerY) rather than the view's corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
