/*
 * Declares a callback that reads a typed payload from a Jackson parser.
 */
package com.obrara.mhm.network;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public interface DataParser 
{
	public int parse(String type, JsonParser parser) throws JsonParseException, IOException;
}
