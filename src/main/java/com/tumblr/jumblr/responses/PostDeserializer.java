/*
 * Gson deserializer that chooses a post class from the JSON "type" field, and falls back to
 * UnknownTypePost when no matching class exists.
 */
package com.tumblr.jumblr.responses;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.tumblr.jumblr.types.UnknownTypePost;

import java.lang.reflect.Type;

public class PostDeserializer implements JsonDeserializer<Object> {
	
	@Override
	public Object deserialize(JsonElement json, Type typeOfT,
		JsonDeserializationContext context){
		
		final String type = json.getAsJsonObject().get("type").getAsString();
		
		Object post;
		// Upper-cases the first letter and appends "Post", so type "photo" maps to
		// com.tumblr.jumblr.types.PhotoPost; an empty type throws at this substring.
		final String first = type.substring(0, 1).toUpperCase();
		final String name = first + type.substring(1) + "Post";		
		try {		
			post = context.deserialize(json, Class.forName("com.tumblr.jumblr.types." + name));
		} catch (ClassNotFoundException e){
			System.out.println("deserialized post for unknown type: " + type);
			post = context.deserialize(json, UnknownTypePost.class);
		}
		
		return post;
	}

}
