// Stand-in for the Kakao link SDK (not served here): a feed message template, sent as JSON.
package com.kakao.message.template;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedTemplate {
    private final JSONObject json = new JSONObject();
    private final JSONArray buttons = new JSONArray();

    public static Builder newBuilder(ContentObject content) {
        Builder builder = new Builder();
        builder.put("object_type", "feed").put("content", content.toJSONObject()).put("buttons", builder.template.buttons);
        return builder;
    }

    public JSONObject toJSONObject() {
        return json;
    }

    public static class Builder {
        private final FeedTemplate template = new FeedTemplate();

        private Builder put(String key, Object value) {
            Json.put(template.json, key, value);
            return this;
        }

        public Builder setSocial(SocialObject social) {
            return put("social", social.toJSONObject());
        }

        public Builder addButton(ButtonObject button) {
            template.buttons.put(button.toJSONObject());
            return this;
        }

        public FeedTemplate build() {
            return template;
        }
    }
}
