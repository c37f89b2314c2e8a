/*
 * Turns objects into JSON, writing only fields marked with @Expose.
 */
package is.melvedor.android.lib.handlers.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Serializer {

    public static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static String stringFormObject(Object object) {
        return gson.toJson(object);
    }

    /**
     * Returns null instead of throwing when serialization fails, when currentObj is null, or when
     * the JSON is not an object, as for a String.
     */
    public static <T> JsonObject getJson(T currentObj) {
        JsonObject json = null;
        try {
            json = new JsonParser().parse(gson.toJson(currentObj, currentObj.getClass())).getAsJsonObject();
        } catch (Exception e) { }
        return json;
    }

}
