/*
 * Fetches the list of universities from the UNIVERSITY endpoint with a cached GET request. It
 * turns each element of the returned JSON array into a University and relays the request's
 * lifecycle (before, success, failure, finish) to the caller's ViewCallback.
 */
package is.melvedor.android.resources.pojo;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.handlers.json.Deserializer;
import is.melvedor.android.lib.http.Callback;
import is.melvedor.android.lib.http.EndPoint;
import is.melvedor.android.lib.http.Request;

import java.util.ArrayList;

public class University {

    @Expose
    public String name;

    /**
     * Filled from the JSON key module_id, not from a key named id.
     */
    @Expose
    @SerializedName("module_id")
    public Integer id;

    public static void fetchUniversities(Context context, final ViewCallback<ArrayList<University>> callback)  {
        Request<JsonArray> req = new Request<>(context,
                EndPoint.UNIVERSITY,
                JsonArray.class,
                new Callback<JsonArray>() {
                    @Override
                    public void onBefore() {
                        callback.onBefore();
                    }

                    @Override
                    public void onSuccess(JsonArray jsonArray) {
                        // Sized to the array up front; an empty array yields an empty list that is
                        // still reported as success.
                        ArrayList<University> universities = new ArrayList<>(jsonArray.size());
                        for (JsonElement json : jsonArray) {
                            // Elements are converted one by one in array order, so the list keeps
                            // the server's ordering.
                            universities.add((University) Deserializer.jsonToObj(json, University.class));
                        }
                        callback.sendSuccessToUI(universities);
                    }

                    @Override
                    public void onError(int errorType, String errors) {
                        // Both the error type and the error text are dropped here; the UI only
                        // receives null.
                        callback.sendFailureToUI(null);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                }
        );

        req.setCacheTimeout(600);
        req.setCache();
        req.send("GET", true);
    }
}
