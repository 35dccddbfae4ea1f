/*
 * Holds one filter's id and its display names in four languages, filled from a JSON object by
 * parse.
 */
package com.obrara.mhm.filter;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class LocalizedFilterName {
	public int filterId;
	public String nameKo;
	public String nameJa;
	public String nameZh;
	public String nameEn;

	/**
	 * Expects the parser on the object's opening token and reads name-value pairs until the
	 * closing one; null values and unknown names leave fields unchanged, so a missing name stays
	 * null and a missing Id stays 0.
	 */
	public void parse(JsonParser jParser) throws IOException {
		String fieldname = null;
		while (jParser.nextToken() != JsonToken.END_OBJECT) {
			fieldname = jParser.getCurrentName();
			JsonToken currentToken = jParser.nextToken();
			if (currentToken != JsonToken.VALUE_NULL) {
				if ("Id".equals(fieldname)) {
					filterId = jParser.getIntValue();
				} else if ("ko".equals(fieldname)) {
					nameKo = jParser.getText();
				} else if ("ja".equals(fieldname)) {
					nameJa = jParser.getText();
				} else if ("zh".equals(fieldname)) {
					nameZh = jParser.getText();
				} else if ("en".equals(fieldname)) {
					nameEn = jParser.getText();
				}
			}
		}
	}
}
