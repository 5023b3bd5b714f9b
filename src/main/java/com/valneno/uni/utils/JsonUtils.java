/*
 * Lenient lookups on a JSON string that return an empty string, never null or an exception, when
 * the key, the object or the JSON itself is missing or malformed.
 */
package com.valneno.uni.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    // json中objectKey对象里key的值, 没有或json有误时为""
    public static String getJsonObjectString(String json, String objectKey, String key) {
        try {
            JSONObject object = new JSONObject(json).optJSONObject(objectKey);
            // For example, {"data":{"id":7}} with data and id gives "7", since optString converts
            // non-string values.
            return object == null ? "" : object.optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }

    // json中key的值, 没有或json有误时为""
    public static String optString(String json, String key) {
        try {
            return new JSONObject(json).optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }
}
