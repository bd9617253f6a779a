/*
 * Gson adapter for Long. An empty JSON string reads as null, and any other value goes through
 * getAsLong. Writing emits the number itself, or null for a null Long.
 */
package kz.garravan.domain.serialize;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class LongSerializer implements JsonDeserializer<Long>, JsonSerializer<Long> {

    @Override
    public Long deserialize(JsonElement json, Type arg1,
            JsonDeserializationContext arg2) {
    	// Example: "" gives null and "9000000000" gives 9000000000L, while a non-numeric string
    	// makes getAsLong throw.
    	if (TextUtils.isEmpty(json.getAsString())) {
    		return null;
    	} else {
    		return json.getAsLong();
    	}
    }

    @Override
    public JsonElement serialize(Long src, Type typeOfSrc,
            JsonSerializationContext context) {
        if (src != null) {
            return new JsonPrimitive(src);
        } else {
        	return null;
        }
    }

}
