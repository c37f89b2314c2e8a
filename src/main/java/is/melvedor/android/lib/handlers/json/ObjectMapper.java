/*
 * Maps Gson trees to objects with a plain Gson, so unlike Deserializer it also fills fields that
 * lack @Expose.
 */
package is.melvedor.android.lib.handlers.json;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class ObjectMapper {

    public static final Gson gsonObject = new Gson();

    public static Object objectFor(JsonElement jsonObject, Class classToMap) {
        return gsonObject.fromJson(jsonObject, classToMap);
    }

    /**
     * Keeps array order; an empty array gives an empty list.
     */
    public static List<Object> objectFor(JsonArray jsonObject, Class classToMap) {
        List<Object> results = new ArrayList<Object>();

        for (JsonElement element: jsonObject) {
            results.add(objectFor(element, classToMap));
        }

        return results;
    }
}
