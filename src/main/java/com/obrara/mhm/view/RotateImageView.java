/*
 * An ImageView that draws its content rotated by imageRotation degrees about the view's centre.
 */
package com.obrara.mhm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotateImageView extends ImageView {
	private float imageRotation;

	public RotateImageView(Context context) {
		super(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public float getImageRotation() {
		return imageRotation;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerX = this.getWidth() >> 1;
		int centerY = this.getHeight() >> 1;
		
		// Saving and restoring keeps the rotation from reaching anything drawn after this view.
		canvas.save();
		canvas.rotate(imageRotation, centerX, centerY);
		super.onDraw(canvas);
		canvas.restore();
	}

	/**
	 * Stores the angle only; it takes effect the next time the view is drawn.
	 */
	public void setImageRotation(float imageRotation) {
		this.imageRotation = imageRotation;
	}
}
