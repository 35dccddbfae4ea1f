/*
 * Static helpers for the tilt-shift effect. They read and clear the saved tilt type and the circle
 * or line settings in the default shared preferences, and blend a sharp bitmap with a blurred copy
 * through native code. Loaded settings are new objects whose fields keep their defaults when a key
 * is absent. applyTiltShift copies both bitmaps into native byte buffers, picks the circle or line
 * native routine by the type of the settings object, and builds the result from the first buffer.
 */
package com.obrara.mhm.tiltshift;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;

import com.obrara.mhm.filter.NativeImageFilter;

import java.nio.ByteBuffer;

public class TiltShiftHelper {

	/**
	 * Returns defaultType when no type has been saved.
	 */
	public static int getTiltShiftType(Context context, int defaultType) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getInt("TiltShiftType", defaultType);
	}

	// Blends the sharp bitmap with the blurred one in native code, keeping the focus area sharp.
	public static Bitmap applyTiltShift(Bitmap bitmap, Bitmap blurBitmap, TiltShiftSettings settings) {
		ByteBuffer buffer = null;
		ByteBuffer copyBuffer = null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Four bytes per pixel matches the ARGB_8888 result bitmap, so a 100 by 50 bitmap needs
		// 20000 bytes per buffer.
		buffer = NativeImageFilter.allocByteBuffer(width * height * 4);
		copyBuffer = NativeImageFilter.allocByteBuffer(width * height * 4);

		// copyPixelsToBuffer advances the position, so each buffer is rewound before and after
		// filling and the native code reads it from the start.
		buffer.position(0);
		bitmap.copyPixelsToBuffer(buffer);
		buffer.position(0);

		copyBuffer.position(0);
		blurBitmap.copyPixelsToBuffer(copyBuffer);
		copyBuffer.position(0);

		// Any settings object that is not a circle is cast to LineTiltSettings.
		if (settings instanceof CircleTiltSettings) {
			CircleTiltSettings circle = (CircleTiltSettings) settings;
			NativeImageFilter.circleTiltProcessing(buffer, width, height, copyBuffer, circle.center.x, circle.center.y,
					circle.innerRadius, circle.outerRadius, settings.direction);
		} else {
			NativeImageFilter.lineTiltProcessing(buffer, width, height, copyBuffer, ((LineTiltSettings) settings).points,
					settings.direction);
		}

		Bitmap blendedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The result pixels are read from buffer, the first argument to the native routine, and
		// not from the blurred copy.
		blendedBitmap.copyPixelsFromBuffer(buffer);

		// Both native buffers are released only after the pixels have been copied out.
		freeBuffer(buffer);
		freeBuffer(copyBuffer);

		return blendedBitmap;
	}

	public static CircleTiltSettings loadCircleSettings(Context context) {
		CircleTiltSettings settings = new CircleTiltSettings();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// A new PointF starts at 0,0, so missing keys leave the center at the origin.
		settings.center.x = prefs.getFloat("CircleCenterX", settings.center.x);
		settings.center.y = prefs.getFloat("CircleCenterY", settings.center.y);
		settings.innerRadius = prefs.getFloat("CircleInnerRadius",
				settings.innerRadius);
		settings.outerRadius = prefs.getFloat("CircleOutterRadius",
				settings.outerRadius);
		settings.sliderCurrentValue = prefs.getInt("CircleSliderCurrentValue",
				settings.sliderCurrentValue);
		settings.sliderLastValue = prefs.getInt("CircleSliderLastValue",
				settings.sliderLastValue);
		settings.direction = prefs.getInt("CircleDirection", settings.direction);
		// View width and height use the same pair of keys as the line settings.
		settings.viewWidth = prefs.getInt("ShiftViewWidth", settings.viewWidth);
		settings.viewHeight = prefs.getInt("ShiftViewHeight", settings.viewHeight);

		return settings;
	}

	private static void freeBuffer(ByteBuffer buffer) {
		if (buffer != null) {
			NativeImageFilter.freeByteBuffer(buffer);
		}
	}

	public static LineTiltSettings loadLineSettings(Context context) {
		LineTiltSettings settings = new LineTiltSettings();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		settings.center.x = prefs.getFloat("LineCenterX", settings.center.x);
		settings.center.y = prefs.getFloat("LineCenterY", settings.center.y);
		settings.rotation = prefs.getFloat("LineRotation", settings.rotation);

		// Sixteen floats hold eight x,y points, stored under LineRotation0 to LineRotation15, each
		// defaulting to 0.
		float[] linePoints = new float[16];
		for (int i = 0; i < linePoints.length; i++) {
			linePoints[i] = prefs.getFloat("LineRotation" + i, linePoints[i]);
		}
		settings.points = linePoints;
		settings.sliderCurrentValue = prefs.getInt("LineSliderCurrentValue",
				settings.sliderCurrentValue);
		settings.sliderLastValue = prefs.getInt("LineSliderLastValue",
				settings.sliderLastValue);
		settings.direction = prefs.getInt("LineDirection", settings.direction);

		settings.viewWidth = prefs.getInt("ShiftViewWidth", settings.viewWidth);
		settings.viewHeight = prefs.getInt("ShiftViewHeight", settings.viewHeight);

		return settings;
	}

	public static void clearSettings(Context context) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.remove("TiltShiftType");
		editor.remove("CircleCenterX");
		editor.remove("CircleCenterY");
		editor.remove("CircleInnerRadius");
		editor.remove("CircleOutterRadius");
		editor.remove("CircleSliderCurrentValue");
		editor.remove("CircleSliderLastValue");
		editor.remove("CircleDirection");
		editor.remove("ShiftViewWidth");
		editor.remove("ShiftViewHeight");

		editor.remove("LineCenterX");
		editor.remove("LineCenterY");
		editor.remove("LineSliderCurrentValue");
		editor.remove("LineSliderLastValue");
		editor.remove("LineDirection");
		editor.remove("ShiftViewWidth");
		editor.remove("ShiftViewHeight");
		// apply writes to disk asynchronously on Gingerbread and later; older systems use the
		// blocking commit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			editor.commit();
		}
	}
}
