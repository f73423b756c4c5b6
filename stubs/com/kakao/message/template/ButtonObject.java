// Stand-in for the Kakao link SDK (not served here): a button of a message template.
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonObject {
    private final JSONObject json = new JSONObject();

    public ButtonObject(String title, LinkObject link) {
        try {
            json.put("title", title).put("link", link.toJSONObject());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    JSONObject toJSONObject() {
        return json;
    }
}
