/*
 * Stand-in for the Facebook Android SDK 3.x Graph Response, which is not served here: it carries the
 * stand-in's answer (see Request) as a GraphObject, or none for a path the stand-in does not answer.
 */
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {

    private final GraphObject graphObject;

    Response(final JSONObject json) {
        if (json == null) {
            graphObject = null;
            return;
        }
        graphObject = new GraphObject() {
            @Override
            public Object getProperty(String propertyName) {
                return json.opt(propertyName);
            }

            @Override
            public JSONObject getInnerJSONObject() {
                return json;
            }
        };
    }

    public final GraphObject getGraphObject() {
        return graphObject;
    }
}
