package com.obrara.mhm.http;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Parses a JSON response for the given top-level key and returns an int result.
 */
public interface JsonResponseParser 
{
	public int parse(String key, JsonParser parser) throws IOException;
}
