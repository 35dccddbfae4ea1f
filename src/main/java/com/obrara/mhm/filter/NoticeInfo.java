/*
 * Fills a notice's id and its Korean, Japanese, Chinese and English messages from one JSON object
 * read token by token with a Jackson streaming parser.
 */
package com.obrara.mhm.filter;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class NoticeInfo{
	public int id;
	public String messageKr;
	public String messageJa;
	public String messageZh;
	public String messageEn;

	public void parse(JsonParser jp) throws JsonParseException, IOException {
		// The parser must already be inside the object. Each pass reads a field name and then
		// steps to its value.
		while(jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			// Null values and unknown names leave the fields as they were.
			if(jp.nextToken() != JsonToken.VALUE_NULL) {
				if(name.equals("Id")) {
					id = jp.getIntValue();
				} else if(name.equals("ko")) {
					messageKr = jp.getText();
				} else if(name.equals("ja")) {
					messageJa = jp.getText();
				} else if(name.equals("zh")) {
					messageZh = jp.getText();
				} else if(name.equals("en")) {
					messageEn = jp.getText();
				}
			}
		}
	}
}
