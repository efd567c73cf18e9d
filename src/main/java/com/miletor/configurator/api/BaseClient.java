/*
 * Holds the JSON media type for request bodies, plus string checks used to reject error replies
 * and to test JSON syntax.
 */
package com.miletor.configurator.api;

import android.text.TextUtils;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseClient {
    public static final MediaType MEDIATYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    protected static boolean hasErrorParameters(String json) {
            if (!TextUtils.isEmpty(json)) {
                // These are plain substring checks, so a reply with all three words anywhere, even
                // inside values, counts as an error, e.g.
                // {"code":1,"message":"ok","message_i18n":"ok"}.
                if (json.contains("message") && json.contains("code") && json.contains("message_i18n")) {
                    return true;
                } else if (json.contains("error") && json.contains("code") && json.contains("other")) {
                    return true;
                }
            }
            return false;
    }

    protected static boolean isJSONValid(String test) {
        // Accepts text that parses as either a JSON object or a JSON array.
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

}
