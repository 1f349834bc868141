package com.bririrex.app.sdk.utils;

import org.json.JSONObject;

/** Reading the camera's JSON replies. */
public class JsonUtils {

    /** The "data" object of a camera reply {"errcode":..,"data":{..}}; never null. */
    public static JSONObject unpackGeneralRes2Comm(JSONObject reply) {
        JSONObject data = reply == null ? null : reply.optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }

    /** True when obj's key holds trueVal. */
    public static boolean turn2Boolean(JSONObject obj, String key, String trueVal) {
        return obj != null && obj.has(key) && obj.optString(key).equals(trueVal);
    }

    /** The code at the index of obj's key value in names; -1 when the key is missing or the value unknown. */
    public static int turnString2Int(JSONObject obj, String key, String[] names, int[] codes) {
        if (obj == null || !obj.has(key)) {
            return -1;
        }
        String value = obj.optString(key);
        for (int i = 0; i < names.length && i < codes.length; i++) {
            if (names[i].equals(value)) {
                return codes[i];
            }
        }
        return -1;
    }
}
