/*
 * For the "Result" key, moves to the next token, binds that JSON value into a Map with Jackson's
 * ObjectMapper and closes the parser. Every other key is skipped, and 0 is returned in each case.
 */
package com.obrara.mhm.parser;

import com.obrara.mhm.http.JsonResponseParser;

import java.io.IOException;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public class ResultParser implements JsonResponseParser {

	public Map<String, Object> result;
	
	@Override
	public int parse(String key, JsonParser jsonParser) throws IOException {
		if ("Result".equals(key)) {
            jsonParser.nextToken();
            ObjectMapper mapper = new ObjectMapper();
            result = mapper.readValue(jsonParser, Map.class);
            
            // Once closed, the parser yields no further tokens from this response.
            jsonParser.close();
            
            return 0;
		}
		
		return 0;
	}
}
