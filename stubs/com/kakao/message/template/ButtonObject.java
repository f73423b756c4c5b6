// Stand-in for the Kakao link SDK (not served here): a button of a message template.
package com.kakao.message.template;

import org.json.JSONObject;

public class ButtonObject {
    private final JSONObject json = new JSONObject();

    public ButtonObject(String title, LinkObject link) {
        Json.put(json, "title", title);
        Json.put(json, "link", link.toJSONObject());
    }

    JSONObject toJSONObject() {
        return json;
    }
}
