// Stand-in for the Kakao link SDK (not served here): the content of a feed template.
package com.kakao.message.template;

import org.json.JSONObject;

public class ContentObject {
    private final JSONObject json = new JSONObject();

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        Builder builder = new Builder();
        builder.put("title", title).put("image_url", imageUrl).put("link", link.toJSONObject());
        return builder;
    }

    JSONObject toJSONObject() {
        return json;
    }

    public static class Builder {
        private final ContentObject content = new ContentObject();

        private Builder put(String key, Object value) {
            Json.put(content.json, key, value);
            return this;
        }

        public Builder setDescrption(String description) {
            return put("description", description);
        }

        public ContentObject build() {
            return content;
        }
    }
}
