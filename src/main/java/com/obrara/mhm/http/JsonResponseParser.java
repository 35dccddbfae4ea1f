package com.obrara.mhm.http;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Parses a JSON response for the given URL and returns an int result.
 */
public interface JsonResponseParser 
{
	public int parse(String url, JsonParser parser) throws IOException;
}
