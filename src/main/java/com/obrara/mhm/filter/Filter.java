/*
 * Holds one filter's settings and keeps four forms of them in step: Parcel (writeToParcel and
 * CREATOR), JSON (toJsonString and parse), Java serialization, and clone. The Parcel writer and
 * reader rely on the same field order, while JSON is keyed by name, so its order is free. A curve
 * may be null, meaning absent: the Parcel form writes -1 for it, the JSON form omits it, and
 * equals treats null as equal only to null.
 */
package com.obrara.mhm.filter;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The settings of one filter: tone curves (all channels, red, green, blue), brightness
 * (-100..100), contrast and saturation (1.0 keeps the image), black and white, and the vignette,
 * texture and frame overlays by name ("none" for no overlay) with their alphas (0-255).
 */
public class Filter implements Parcelable, Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public ArrayList<CurvesPoint> mAll;
	public ArrayList<CurvesPoint> mRed;
	public ArrayList<CurvesPoint> mGreen;
	public ArrayList<CurvesPoint> mBlue;
	public int mBrightness;
	public float mContrast = 1.0f;
	public float mSaturation = 1.0f;
	public boolean mBWMode;
	/**
	 * These field defaults are what parse keeps for any key that is missing or JSON null.
	 */
	public String mVignetteName = "none";
	public int mVignetteAlpha = 0x78;
	public String mTextureName = "none";
	public int mTextureAlpha = 0x78;
	public String mFrameName = "none";

	public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
		@Override
		public Filter createFromParcel(Parcel in) {
			// Fields must be read in exactly the order writeToParcel writes them; any mismatch
			// shifts every later value.
			Filter f = new Filter();
			f.mAll = readCurve(in);
			f.mRed = readCurve(in);
			f.mGreen = readCurve(in);
			f.mBlue = readCurve(in);
			f.mBrightness = in.readInt();
			f.mContrast = in.readFloat();
			f.mSaturation = in.readFloat();
			// The flag travels as int 1 or 0.
			f.mBWMode = in.readInt() != 0;
			f.mVignetteName = in.readString();
			f.mVignetteAlpha = in.readInt();
			f.mTextureName = in.readString();
			f.mTextureAlpha = in.readInt();
			f.mFrameName = in.readString();
			return f;
		}

		@Override
		public Filter[] newArray(int size) {
			return new Filter[size];
		}
	};

	/** name is "all", "red", "green" or "blue"; any other name gives null */
	public List<CurvesPoint> getCurvesPoints(String name) {
		if ("all".equals(name)) {
			return mAll;
		} else if ("red".equals(name)) {
			return mRed;
		} else if ("green".equals(name)) {
			return mGreen;
		} else if ("blue".equals(name)) {
			return mBlue;
		}
		return null;
	}

	/** a deep copy: the curves are new lists of new points */
	public Filter copy() {
		return (Filter) clone();
	}

	@Override
	public Object clone() {
		Filter f;
		try {
			// super.clone copies the primitive and String fields; the curves are then replaced by
			// fresh copies, so editing a copy's points leaves the original alone.
			f = (Filter) super.clone();
		} catch (CloneNotSupportedException e) {
			// Filter implements Cloneable, so this branch cannot be reached.
			throw new AssertionError(e);
		}
		f.mAll = copyCurve(mAll);
		f.mRed = copyCurve(mRed);
		f.mGreen = copyCurve(mGreen);
		f.mBlue = copyCurve(mBlue);
		return f;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Filter)) return false;
		Filter f = (Filter) o;
		// Curves are compared point by point in order, and the floats go through Float.compare,
		// which matches the floatToIntBits used in hashCode.
		return sameCurve(mAll, f.mAll) && sameCurve(mRed, f.mRed) && sameCurve(mGreen, f.mGreen) && sameCurve(mBlue, f.mBlue)
				&& mBrightness == f.mBrightness && Float.compare(mContrast, f.mContrast) == 0
				&& Float.compare(mSaturation, f.mSaturation) == 0 && mBWMode == f.mBWMode
				&& sameText(mVignetteName, f.mVignetteName) && mVignetteAlpha == f.mVignetteAlpha
				&& sameText(mTextureName, f.mTextureName) && mTextureAlpha == f.mTextureAlpha
				&& sameText(mFrameName, f.mFrameName);
	}

	@Override
	public int hashCode() {
		// The hash uses only fields that equals also compares, so equal filters always get equal
		// hashes even though curves and alphas are left out.
		int h = mBrightness;
		h = h * 31 + Float.floatToIntBits(mContrast);
		h = h * 31 + Float.floatToIntBits(mSaturation);
		h = h * 31 + (mBWMode ? 1 : 0);
		h = h * 31 + (mVignetteName == null ? 0 : mVignetteName.hashCode());
		h = h * 31 + (mTextureName == null ? 0 : mTextureName.hashCode());
		h = h * 31 + (mFrameName == null ? 0 : mFrameName.hashCode());
		return h;
	}

	/** the JSON object FilterData.parse reads under "Filter" */
	public String toJsonString() {
		StringWriter out = new StringWriter();
		try {
			JsonGenerator g = new JsonFactory().createJsonGenerator(out);
			g.writeStartObject();
			writeCurve(g, "All", mAll);
			writeCurve(g, "Red", mRed);
			writeCurve(g, "Green", mGreen);
			writeCurve(g, "Blue", mBlue);
			g.writeNumberField("Brightness", mBrightness);
			g.writeNumberField("Contrast", mContrast);
			g.writeNumberField("Saturation", mSaturation);
			g.writeBooleanField("BW", mBWMode);
			g.writeStringField("Vignette", mVignetteName);
			g.writeNumberField("VignetteAlpha", mVignetteAlpha);
			g.writeStringField("Texture", mTextureName);
			g.writeNumberField("TextureAlpha", mTextureAlpha);
			g.writeStringField("Frame", mFrameName);
			g.writeEndObject();
			g.close();
		} catch (IOException e) {
			// On a write failure the caller gets null instead of partial JSON.
			return null;
		}
		return out.toString();
	}

	/** Reads the object toJsonString writes; expects the parser at START_OBJECT. */
	static Filter parse(JsonParser jParser) throws IOException {
		Filter f = new Filter();
		// Each turn reads a field name and then moves to its value; the loop ends at the object's
		// END_OBJECT.
		while (jParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldname = jParser.getCurrentName();
			JsonToken token = jParser.nextToken();
			// JSON null values are skipped, so the field keeps its default.
			if (token == JsonToken.VALUE_NULL) {
				continue;
			}
			if ("All".equals(fieldname)) {
				f.mAll = parseCurve(jParser);
			} else if ("Red".equals(fieldname)) {
				f.mRed = parseCurve(jParser);
			} else if ("Green".equals(fieldname)) {
				f.mGreen = parseCurve(jParser);
			} else if ("Blue".equals(fieldname)) {
				f.mBlue = parseCurve(jParser);
			} else if ("Brightness".equals(fieldname)) {
				f.mBrightness = jParser.getValueAsInt();
			} else if ("Contrast".equals(fieldname)) {
				f.mContrast = (float) jParser.getValueAsDouble();
			} else if ("Saturation".equals(fieldname)) {
				f.mSaturation = (float) jParser.getValueAsDouble();
			} else if ("BW".equals(fieldname)) {
				f.mBWMode = jParser.getValueAsBoolean();
			} else if ("Vignette".equals(fieldname)) {
				f.mVignetteName = jParser.getText();
			} else if ("VignetteAlpha".equals(fieldname)) {
				f.mVignetteAlpha = jParser.getValueAsInt();
			} else if ("Texture".equals(fieldname)) {
				f.mTextureName = jParser.getText();
			} else if ("TextureAlpha".equals(fieldname)) {
				f.mTextureAlpha = jParser.getValueAsInt();
			} else if ("Frame".equals(fieldname)) {
				f.mFrameName = jParser.getText();
			} else {
				// skipChildren passes over a whole nested object or array under an unknown key and
				// does nothing for a scalar.
				jParser.skipChildren();
			}
		}
		return f;
	}

	/** a curve is a flat array x0, y0, x1, y1, ... */
	private static ArrayList<CurvesPoint> parseCurve(JsonParser jParser) throws IOException {
		ArrayList<CurvesPoint> curve = new ArrayList<CurvesPoint>();
		// A value that is not an array gives an empty list, not null.
		if (jParser.getCurrentToken() != JsonToken.START_ARRAY) {
			jParser.skipChildren();
			return curve;
		}
		while (jParser.nextToken() != JsonToken.END_ARRAY) {
			CurvesPoint p = new CurvesPoint();
			p.mX = (short) jParser.getValueAsInt();
			// An odd-length array such as [10, 20, 30] gives one point (10, 20); the trailing 30
			// is dropped and the loop ends on END_ARRAY.
			if (jParser.nextToken() == JsonToken.END_ARRAY) {
				break;
			}
			p.mY = (short) jParser.getValueAsInt();
			curve.add(p);
		}
		return curve;
	}

	private static void writeCurve(JsonGenerator g, String name, List<CurvesPoint> curve) throws IOException {
		// A null curve is left out of the JSON entirely, so parse leaves that field null.
		if (curve == null) return;
		g.writeArrayFieldStart(name);
		for (CurvesPoint p : curve) {
			g.writeNumber(p.mX);
			g.writeNumber(p.mY);
		}
		g.writeEndArray();
	}

	private static ArrayList<CurvesPoint> copyCurve(List<CurvesPoint> curve) {
		if (curve == null) return null;
		ArrayList<CurvesPoint> copy = new ArrayList<CurvesPoint>(curve.size());
		for (CurvesPoint p : curve) {
			CurvesPoint c = new CurvesPoint();
			c.mX = p.mX;
			c.mY = p.mY;
			copy.add(c);
		}
		return copy;
	}

	private static boolean sameCurve(List<CurvesPoint> a, List<CurvesPoint> b) {
		if (a == null || b == null) return a == b;
		if (a.size() != b.size()) return false;
		for (int i = 0; i < a.size(); i++) {
			if (a.get(i).mX != b.get(i).mX || a.get(i).mY != b.get(i).mY) return false;
		}
		return true;
	}

	private static boolean sameText(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private static ArrayList<CurvesPoint> readCurve(Parcel in) {
		int n = in.readInt();
		// -1 marks a null curve and 0 an empty one, so the two survive a round trip as different
		// values.
		if (n < 0) return null;
		ArrayList<CurvesPoint> curve = new ArrayList<CurvesPoint>(n);
		for (int i = 0; i < n; i++) {
			CurvesPoint p = new CurvesPoint();
			p.mX = (short) in.readInt();
			p.mY = (short) in.readInt();
			curve.add(p);
		}
		return curve;
	}

	private static void writeCurve(Parcel out, List<CurvesPoint> curve) {
		if (curve == null) {
			out.writeInt(-1);
			return;
		}
		out.writeInt(curve.size());
		for (CurvesPoint p : curve) {
			// The short coordinates are widened to int here and narrowed back by readCurve.
			out.writeInt(p.mX);
			out.writeInt(p.mY);
		}
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written to the Parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		writeCurve(out, mAll);
		writeCurve(out, mRed);
		writeCurve(out, mGreen);
		writeCurve(out, mBlue);
		out.writeInt(mBrightness);
		out.writeFloat(mContrast);
		out.writeFloat(mSaturation);
		out.writeInt(mBWMode ? 1 : 0);
		out.writeString(mVignetteName);
		out.writeInt(mVignetteAlpha);
		out.writeString(mTextureName);
		out.writeInt(mTextureAlpha);
		out.writeString(mFrameName);
	}
}
