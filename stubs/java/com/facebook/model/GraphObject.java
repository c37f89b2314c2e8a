/*
 * Stand-in for the Facebook Android SDK 3.x GraphObject, which is not served here: a JSON object of
 * the stand-in Graph answers (see com.facebook.Request).
 */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {

    Object getProperty(String propertyName);

    JSONObject getInnerJSONObject();
}
