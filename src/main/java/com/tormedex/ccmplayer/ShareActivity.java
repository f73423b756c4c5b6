package com.tormedex.ccmplayer;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one web page with JavaScript enabled.
 */
public class ShareActivity  extends AppCompatActivity {

    private String homeUrl = "https://intro-page.example/pages/app-intro";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);


        webView = findViewById(R.id.myWebview);
        // 웹뷰에서 자바스크립트 실행가능
        webView.getSettings().setJavaScriptEnabled(true);
        // 웹뷰에 표시할 웹사이트 주소, 웹뷰 시작
        webView.loadUrl(homeUrl);
        // 웹뷰 자바스크립트 사용시 alert 창 띄우려면 사용
        webView.setWebChromeClient(new WebChromeClient());
        // 새로운 창 띄우지 않고, 내부에서 웹뷰 실행
        webView.setWebViewClient(new ShareWebViewClient());
    }

    private class ShareWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 주소가 바뀌면 콜백
            Log.d("check URL",url);
            // Returning true after loadUrl keeps every link inside this view, whatever its host.
            view.loadUrl(url);
            return true;
        }
    }

}
