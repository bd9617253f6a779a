/*
 * Gson adapter for Integer. An empty JSON string reads as null instead of failing, and any other
 * value is parsed with getAsInt. A non-null value is written as a JSON number, and null is written
 * as null.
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

public class IntegerSerializer implements JsonDeserializer<Integer>, JsonSerializer<Integer> {

    @Override
    public Integer deserialize(JsonElement json, Type arg1,
            JsonDeserializationContext arg2) {
    	// Example: "" gives null, while both "15" and 15 give 15.
    	if (TextUtils.isEmpty(json.getAsString())) {
    		return null;
    	} else {
    		return json.getAsInt();
    	}
    }

    @Override
    public JsonElement serialize(Integer src, Type typeOfSrc,
            JsonSerializationContext context) {
        if (src != null) {
            return new JsonPrimitive(src);
        } else {
        	return null;
        }
    }

}
