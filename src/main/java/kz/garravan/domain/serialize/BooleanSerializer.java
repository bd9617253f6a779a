/*
 * Gson adapter for Boolean fields. Reading treats the string "1" or any casing of "true" as true
 * and every other value as false. Writing emits true and false as the JSON numbers 1 and 0, and a
 * null Boolean as null.
 */
package kz.garravan.domain.serialize;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BooleanSerializer implements JsonDeserializer<Boolean>, JsonSerializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type arg1,
                               JsonDeserializationContext arg2) {
        String str = json.getAsString();
        return str.equals("1") || str.equalsIgnoreCase("true");
    }

    @Override
    public JsonElement serialize(Boolean src, Type typeOfSrc,
                                 JsonSerializationContext context) {

        if (src != null) {
            return new JsonPrimitive((src.booleanValue()) ? 1 : 0);
        } else {
            return null;
        }
    }

}
