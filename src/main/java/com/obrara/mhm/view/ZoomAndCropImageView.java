package com.obrara.mhm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The crop frame: the view takes the largest box of the chosen ratio its parent offers, and the
 * picture always covers it. The user pans and pinches the picture under the frame; rotate and flip
 * turn it; drawCroppedImage draws what the frame shows.
 */
public class ZoomAndCropImageView extends ImageView {
	/** Gesture flags for setGestureEnabled. */
	public static final int GESTURE_PAN = 1;
	/**
	 * The flags are single bits and may be combined, for example GESTURE_PAN | GESTURE_ZOOM.
	 */
	public static final int GESTURE_ZOOM = 2;
	public static final int GESTURE_DOUBLE_TAP_RESET = 4;

	/** Ratio modes, as the crop screen numbers them. */
	public static final int RATIO_SQUARE = 1;
	public static final int RATIO_3_4 = 2;
	public static final int RATIO_4_3 = 3;

	/**
	 * Zoom stays in 1 to 4; at 1 the picture just covers the frame.
	 */
	private static final float MAX_ZOOM = 4f;

	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	private int gestures;
	private int ratio;
	private int baseRotation;
	private int rotation;
	private boolean flipped;
	private float zoom = 1f;
	private float offsetX;
	private float offsetY;

	public ZoomAndCropImageView(Context context) {
		this(context, null);
	}

	public ZoomAndCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX makes the view draw with the matrix that updateMatrix sets.
		setScaleType(ImageView.ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if ((gestures & GESTURE_PAN) != 0) {
					pan(-distanceX, -distanceY);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if ((gestures & GESTURE_DOUBLE_TAP_RESET) != 0) {
					resetPlacement();
				}
				return true;
			}
		});
	}

	public void setGestureEnabled(int flags) {
		gestures = flags;
	}

	public void setImageRatio(int ratio) {
		this.ratio = ratio;
		requestLayout();
	}

	/**
	 * The picture's own rotation in degrees (EXIF); a negative value means none is known.
	 */
	public void setBaseRotation(int degrees) {
		// 450 becomes 90 and -1 becomes 0, so the base stays in 0 to 359.
		baseRotation = degrees < 0 ? 0 : degrees % 360;
		resetPlacement();
	}

	/** Turns the picture a quarter clockwise. */
	public void rotate() {
		// Zoom and pan are reset, as the bounds change with the turn.
		rotation = (rotation + 90) % 360;
		resetPlacement();
	}

	/** Mirrors the picture left to right as shown. */
	public void flip() {
		flipped = !flipped;
		// Mirroring keeps zoom and pan; the shown size does not change.
		updateMatrix();
	}

	public void zoom(float factor) {
		if ((gestures & GESTURE_ZOOM) != 0) {
			// Zooming below 1 would uncover the frame, so the factor is clamped.
			zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
			updateMatrix();
		}
	}

	public void pan(float dx, float dy) {
		// Offsets may overshoot here; updateMatrix clamps them so the picture stays over the
		// frame.
		offsetX += dx;
		offsetY += dy;
		updateMatrix();
	}

	/** Draws the part of the picture the frame shows, in this view's coordinates. */
	public void drawCroppedImage(Canvas canvas) {
		Bitmap bitmap = getBitmap();
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, matrix, paint);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A new bitmap starts unturned and unmirrored; the base rotation stays.
		rotation = 0;
		flipped = false;
		resetPlacement();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no gesture enabled or no picture, touches go to ImageView as usual.
		if (gestures == 0 || getBitmap() == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		// While pinching, pans and double taps are not fed, so the picture does not also slide.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The frame is w:h = 1:1, 3:4 or 4:3, as large as fits.
		float frame = ratio == RATIO_SQUARE ? 1f : ratio == RATIO_3_4 ? 0.75f : ratio == RATIO_4_3 ? 4f / 3f : 0f;
		if (frame > 0f && width > 0 && height > 0) {
			if (width / (float) height > frame) {
				width = Math.round(height * frame);
			} else {
				height = Math.round(width / frame);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The clamps depend on the frame size, so a new size starts the placement again.
		resetPlacement();
	}

	private Bitmap getBitmap() {
		BitmapDrawable drawable = (BitmapDrawable) getDrawable();
		return drawable == null ? null : drawable.getBitmap();
	}

	private void resetPlacement() {
		zoom = 1f;
		offsetX = 0f;
		offsetY = 0f;
		updateMatrix();
	}

	/**
	 * Centre the picture on the frame, turn and mirror it, scale it to cover the frame times the
	 * zoom, then shift it by the pan, kept so no edge comes inside the frame.
	 */
	private void updateMatrix() {
		Bitmap bitmap = getBitmap();
		int width = getWidth();
		int height = getHeight();
		matrix.reset();
		if (bitmap != null && width > 0 && height > 0) {
			// The base is 0 to 359 and the turn 0 to 270, so the sum is brought back below 360.
			int degrees = (baseRotation + rotation) % 360;
			boolean turned = degrees % 180 != 0;
			// At 90 or 270 degrees the shown width is the bitmap's height.
			float shownWidth = turned ? bitmap.getHeight() : bitmap.getWidth();
			float shownHeight = turned ? bitmap.getWidth() : bitmap.getHeight();
			// The larger ratio makes the picture cover the frame: a 1000x500 bitmap in a 600x800
			// frame scales by 1.6, to 1600x800.
			float scale = Math.max(width / shownWidth, height / shownHeight) * zoom;
			// How far the picture can move before an edge enters the frame: (1600 - 600) / 2 =
			// 500.
			float maxX = (shownWidth * scale - width) / 2f;
			float maxY = (shownHeight * scale - height) / 2f;
			offsetX = Math.max(-maxX, Math.min(maxX, offsetX));
			offsetY = Math.max(-maxY, Math.min(maxY, offsetY));

			// The order matters: the bitmap's centre goes to the origin first, so the turn, flip
			// and scale all happen about it.
			matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
			matrix.postRotate(degrees);
			if (flipped) {
				matrix.postScale(-1f, 1f);
			}
			matrix.postScale(scale, scale);
			matrix.postTranslate(width / 2f + offsetX, height / 2f + offsetY);
		}
		// This is set even with no bitmap or size, so a reset matrix replaces an old one.
		setImageMatrix(matrix);
		invalidate();
	}
}
