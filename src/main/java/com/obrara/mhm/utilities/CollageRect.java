/*
 * RectF whose coordinates can be rounded in place to at most one decimal place.
 */
package com.obrara.mhm.utilities;

import android.graphics.RectF;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CollageRect extends RectF
{
	/**
	 * Locale.US fixes '.' as the decimal separator, which Float.parseFloat needs; e.g. 3.14159
	 * formats to "3.1" and 2.0 formats to "2".
	 */
	private DecimalFormat formatter = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
	
	public void roundCoordinates()
	{
		left = Float.parseFloat(formatter.format(left));
		top = Float.parseFloat(formatter.format(top));
		right = Float.parseFloat(formatter.format(right));
		bottom = Float.parseFloat(formatter.format(bottom));
	}
}
