/*
 * Converts JSON text or Gson trees into objects, reading only fields marked with @Expose. The
 * callback overloads convert first, pass the result to JsonCallback.afterConversion and then
 * return that same result. The callback therefore runs on the caller's thread before the value
 * comes back.
 */
package is.melvedor.android.lib.handlers.json;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Deserializer {

    public static Object jsonToObj(String jsonStr, Class objName) {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(jsonStr, objName);
    }

    public static Object jsonToObj(JsonObject jsonObj, Class objName) {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(jsonObj, objName);
    }

    public static Object jsonToObj(JsonElement elmnt, Class objName) {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(elmnt, objName);
    }

    /**
     * Throws if the text is not a JSON object, because getAsJsonObject rejects arrays and
     * primitives.
     */
    public JsonObject jsonOf(final String jsonAsString) {
        JsonParser parser = new JsonParser();

        final JsonElement element = parser.parse(jsonAsString);

        return element.getAsJsonObject();
    }

    /**
     * The callback receives the parsed element, not a converted object; the cast then fails for
     * JSON that is not an object.
     */
    public static JsonObject jsonOf(String jsonStr, JsonCallback callback) {
        final JsonElement jsonElm = new JsonParser().parse(jsonStr);
        return (JsonObject) jsonCallbackAfterConversion(callback, jsonElm);
    }

    public static Object jsonToObj(String jsonStr, Class objName, JsonCallback callback){
        Object post = jsonToObj(jsonStr, objName);
        return jsonCallbackAfterConversion(callback, post);
    }

    public static Object  jsonToObj(JsonObject jsonObj, Class objName, JsonCallback callback) {
        Object post = jsonToObj(jsonObj, objName);
        return jsonCallbackAfterConversion(callback, post);
    }

    public static Object  jsonToObj(JsonElement jsonElm, Class objName, JsonCallback callback) {
        Object post = jsonToObj(jsonElm, objName);
        return jsonCallbackAfterConversion(callback, post);
    }

    /**
     * callback must not be null.
     */
    private static Object jsonCallbackAfterConversion(JsonCallback callback, Object post) {
        callback.afterConversion(post);
        return post;
    }

}
