// Stand-in for the Kakao link SDK (not served here): a link of a message template.
package com.kakao.message.template;

import org.json.JSONObject;

public class LinkObject {
    private final JSONObject json = new JSONObject();

    public static Builder newBuilder() {
        return new Builder();
    }

    JSONObject toJSONObject() {
        return json;
    }

    public static class Builder {
        private final LinkObject link = new LinkObject();

        private Builder put(String key, String value) {
            Json.put(link.json, key, value);
            return this;
        }

        public Builder setWebUrl(String url) {
            return put("web_url", url);
        }

        public Builder setMobileWebUrl(String url) {
            return put("mobile_web_url", url);
        }

        public Builder setAndroidExecutionParams(String params) {
            return put("android_execution_params", params);
        }

        public Builder setIosExecutionParams(String params) {
            return put("ios_execution_params", params);
        }

        public LinkObject build() {
            return link;
        }
    }
}
