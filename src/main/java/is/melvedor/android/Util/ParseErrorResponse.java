/*
 * Reads one value from the text of a JSON object. It returns null when the text does not parse as
 * an object or has no such key.
 */
package is.melvedor.android.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseErrorResponse {

    public static String trimMessage(String json, String key) {
        String trimmedString = null;

        try {
            JSONObject obj = new JSONObject(json);
            trimmedString = obj.getString(key);

        } catch (JSONException e) {
            // On failure it prints the stack trace and returns the null it started with.
            e.printStackTrace();
            return trimmedString;
        }

        return trimmedString;
    }
}
