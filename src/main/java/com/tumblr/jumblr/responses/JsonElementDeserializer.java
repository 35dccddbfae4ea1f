package com.tumblr.jumblr.responses;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * 
 * This deserializer leaves the value as the same gson nodes from the
 * original string for later processing.
 * 
 */
public class JsonElementDeserializer implements JsonDeserializer {

	/**
	 * Hands back the raw JSON tree untouched, so the caller can map it to a type later.
	 */
	@Override
	public Object deserialize(JsonElement json, Type typeOfT,
		JsonDeserializationContext context){
		return json;
	}
}
