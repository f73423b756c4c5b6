// Stand-in for the Kakao link SDK (not served here): the template that was handed to KakaoTalk.
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
    private final String templateMsg;

    KakaoLinkResponse(String templateMsg) {
        this.templateMsg = templateMsg;
    }

    @Override
    public String toString() {
        return "KakaoLinkResponse " + templateMsg;
    }
}
