// Stand-in for the Kakao link SDK (not served here): the social counts of a feed template.
package com.kakao.message.template;

import org.json.JSONObject;

public class SocialObject {
    private final JSONObject json = new JSONObject();

    public static Builder newBuilder() {
        return new Builder();
    }

    JSONObject toJSONObject() {
        return json;
    }

    public static class Builder {
        private final SocialObject social = new SocialObject();

        private Builder put(String key, int value) {
            Json.put(social.json, key, value);
            return this;
        }

        public Builder setLikeCount(int count) {
            return put("like_count", count);
        }

        public Builder setCommentCount(int count) {
            return put("comment_count", count);
        }

        public Builder setSharedCount(int count) {
            return put("shared_count", count);
        }

        public SocialObject build() {
            return social;
        }
    }
}
