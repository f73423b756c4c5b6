// Part of the Kakao link SDK stand-in: puts one field into a template's JSON.
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

final class Json {
    private Json() {
    }

    static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
