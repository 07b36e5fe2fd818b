package com.comm;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

    /**
     * Parses a JSON object text; text that is not a JSON object gives an empty object, so
     * callers fail on the keys they read rather than here.
     */
    public static JSONObject ToJSONObject(String json) {
        try {
            // Text holding an array, such as "[1]", also ends in an empty object.
            return new JSONObject(json);
        } catch (JSONException e) {
            LogHelper.e("JSONHelper", e);
            return new JSONObject();
        }
    }
}
