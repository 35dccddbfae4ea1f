/*
 * Holds one named request parameter as a tagged value. Each constructor sets type to one of the
 * VALUE_ constants and fills the matching field. getValue renders that field as text according to
 * type, and toQueryString joins name and value into a "/name/value" path segment. The flag stored
 * by the raw-string constructor is read back through isFlag.
 */
package com.obrara.mhm.http;

public class Param {

	public static final int VALUE_INT = 0;
	public static final int VALUE_DOUBLE = 1;
	public static final int VALUE_STRING = 2;
	public static final int VALUE_BOOLEAN = 3;
	public static final int VALUE_RAW_STRING = 4;
	
	String name;
	int intValue;
	double doubleValue;
	String stringValue;
	boolean booleanValue;
	int type = 0;
	boolean flag = false;
	
	/**
	 * int형 인자 생성자
	 * 
	 * @param value
	 */
	public Param(String name, int value) {
		super();
		this.name = name;
		this.type = VALUE_INT;
		this.intValue = value;
	}
	
	/**
	 * String형 인자 생성자
	 * 
	 * @param value
	 */
	public Param(String name, String value) {
		super();
		this.name = name;
		this.type = VALUE_STRING;
		// Null or empty input becomes the literal text "NULL", so new Param("device_token", "")
		// renders as "/device_token/NULL" rather than an empty segment.
		if (value == null || value.length() == 0) {
			this.stringValue = "NULL";
		} else {
			this.stringValue = value;
		}
	}
	
	/**
	 * String형 인자 생성자
	 * 
	 * @param value
	 */
	public Param(String name, String value, boolean isNotUsedEncode) {
		super();
		this.name = name;
		// A raw string is stored as given with no "NULL" substitution, so a null value stays null
		// and string concatenation in toQueryString writes "/name/null".
		this.type = VALUE_RAW_STRING;
		this.flag = isNotUsedEncode;
		this.stringValue = value;
	}
	
	/**
	 * String형 인자 생성자
	 * 
	 * @param value
	 */
	public Param(String name, String value, boolean isUseEncode, boolean flag) {
		super();
		this.name = name;
		this.type = VALUE_STRING;
		// When both booleans are true, only null maps to "NULL" and an empty string is kept, so an
		// empty description gives "/description/" instead of "/description/NULL"; any other
		// combination behaves like the two-argument constructor.
		if(isUseEncode && flag){
			if (value == null) {
				this.stringValue = "NULL";
			} else {
				this.stringValue = value;
			}
		} else if (value == null || value.length() == 0) {
			this.stringValue = "NULL";
		} else {
			this.stringValue = value;
		}
	}
	
	/**
	 * @return 생성된 파람이 int인지 아닌지
	 */
	public boolean isInt() {
		return this.type == VALUE_INT ? true : false;
	}
	
	/**
	 * @return 생성된 파람이 double인지 아닌지
	 */
	public boolean isDouble() {
		return this.type == VALUE_DOUBLE ? true : false;
	}
	
	/**
	 * @return 생성된 파람이 string인지 아닌지
	 */
	public boolean isString() {
		return this.type == VALUE_STRING ? true : false;
	}

	/**
	 * @return boolean이 맞는지 아닌지
	 */
	public boolean isBoolean() {
		return this.type == VALUE_BOOLEAN ? true : false;
	}
	
	/**
	 * @return Encode의 사용할지 안할지
	 */
	public boolean isRawString() {
		return this.type == VALUE_RAW_STRING ? true : false;
	}
	
	public boolean isFlag() {
		return this.flag;
	}
	
	/**
	 * @return 각 타입별 value값 리턴
	 */
	public String getValue() {
		// Type holds a single value, so at most one branch matches; the final "" is reached only
		// for a type outside 0 to 4.
		if (isString()) {
			return this.stringValue;
		} else if (isDouble()) {
			return String.valueOf(this.doubleValue);
		} else if (isInt()) {
			return String.valueOf(this.intValue);
		} else if (isBoolean()) {
			return String.valueOf(this.booleanValue);
		} else if (isRawString()) {
			return this.stringValue;
		} else {
			return "";
		}
	}
	
	public StringBuilder toQueryString() {
		StringBuilder sb = new StringBuilder();
		String value = getValue();
		// For example, new Param("count", 20) yields "/count/20".
		sb.append("/" + name + "/" + value);
		return sb;
	}
}
