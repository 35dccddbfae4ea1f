/*
 * Holds one named request parameter as an int, double, string, boolean or explicit string, tagged
 * by valueType. It renders the value as text for form fields, or as a URL-encoded "&name=value"
 * fragment.
 */
package com.obrara.mhm.share.engine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Http Post Parameter
 * data 타입 (int, double, text, image 등)
 * 이름, 데이터 값지정
 */
public class RequestParam {
	/**
	 * 0 is int, 1 double, 2 string, 3 boolean and 4 explicit string; isNone reports the int case.
	 */
	int valueType = 0;
	boolean secure = false;
	String name;
	
	int intValue;
	double doubleValue;
	String stringValue;
	boolean boolValue;

	public RequestParam(String p_name, double value) {
		name = p_name;
		valueType = 1;
		doubleValue = value;
	}

	public RequestParam(String p_name, int value) {
		name = p_name;
		valueType = 0;
		intValue = value;
	}

	public RequestParam(String p_name, boolean value) {
		name = p_name;
		valueType = 3;
		boolValue = value;
	}

	public RequestParam(String p_name, String value) {
		name = p_name;
		valueType = 2;

		// Null or empty text is stored as the literal string "NULL", so the parameter always
		// carries some value.
		if (value == null || value.length() == 0) {
			stringValue = "NULL";
		} 
		else {
			stringValue = value;
		}
	}

	/**
	 * Unlike the plain string constructor, this one keeps the value as given, null included.
	 */
	public RequestParam(String p_name, String value, boolean _secure) {
		name = p_name;
		valueType = 4;
		this.secure = _secure;
		stringValue = value;
	}

	public boolean isNone() {
		return valueType == 0;
	}

	public boolean isDouble() {
		return valueType == 1;
	}

	public boolean isString() {
		return valueType == 2;
	}

	public boolean isBoolean() {
		return valueType == 3;
	}

	public boolean isExplicitString() {
		return valueType == 4;
	}
	
	public boolean isSecure() {
		return secure;
	}

	public String getValueAsString() {
		return isString() ? stringValue : 
			   isDouble() ? String.valueOf(doubleValue) : 
			   isNone() ? String.valueOf(intValue) : 
			   isBoolean() ? String.valueOf(boolValue) : 
			   isExplicitString() ? stringValue : "";
	}

	public String getName() {
		return name;
	}

	public StringBuilder toParam() {
		StringBuilder builder = new StringBuilder();
		
		String value = getValueAsString();
		try {
			// Only the value is encoded, not the name; for example, name q with value "a b" gives
			// "&q=a+b".
			value = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		
		builder.append("&").append(name).append("=").append(value);

		return builder;
	}
}
