package com.obrara.mhm.filter;

import java.io.Serializable;

/**
 * One control point of a tone curve, both coordinates in 0-255.
 */
public class CurvesPoint implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Values read from JSON or a parcel are cast to short with no range check.
	 */
	public short mX;
	public short mY;
}
