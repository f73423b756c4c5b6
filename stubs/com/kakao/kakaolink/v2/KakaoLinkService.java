// Stand-in for the Kakao link SDK (not served here): hands the template to the KakaoTalk app when it is
// installed and reports success; without the app it reports a failure. It never claims a share that
// was not handed on.
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.kakao.message.template.FeedTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import java.util.Map;

public class KakaoLinkService {
    private static final String TALK_PACKAGE = "com.kakao.talk";
    private static final KakaoLinkService instance = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return instance;
    }

    public void sendDefault(Context context, FeedTemplate template, Map<String, String> serverCallbackArgs,
                            ResponseCallback<KakaoLinkResponse> callback) {
        try {
            context.getPackageManager().getPackageInfo(TALK_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            callback.onFailure(new ErrorResult("KakaoTalk is not installed"));
            return;
        }
        String json = template.toJSONObject().toString();
        Uri uri = Uri.parse("kakaolink://send").buildUpon()
                .appendQueryParameter("template_json", json)
                .appendQueryParameter("server_callback_args", String.valueOf(serverCallbackArgs)).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(TALK_PACKAGE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        callback.onSuccess(new KakaoLinkResponse(json));
    }
}
