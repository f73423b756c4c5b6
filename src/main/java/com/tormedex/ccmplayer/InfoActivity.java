/*
 * Shows an information screen with three buttons. One shares an app link through the system
 * chooser, one opens an email composer for feedback, and one opens ProActivity. Each tap also logs
 * a "select_content" analytics event whose item id and name identify the button. The share link is
 * picked once in onCreate from the device language, so a later locale change only takes effect
 * after the activity is recreated. Back navigation plays a custom slide animation.
 */
package com.tormedex.ccmplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

public class InfoActivity extends AppCompatActivity {
    /**
     * This is the default share link. onCreate replaces it when the device language is "ko", and
     * the share listener reads it at tap time.
     */
    String shareUrl = "https://app-share.example/share";

    private Button purchaseButton;
    private FirebaseAnalytics analytics;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This call must come after super.onBackPressed(), because that call finishes the activity
        // and the animation applies to the finish transition.
        overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);

        // This must be set before any listener below can fire, since every listener logs through
        // this field.
        analytics = FirebaseAnalytics.getInstance(this);

        String lang = Locale.getDefault().getLanguage();
        Log.d("Constant", "lang :" + lang);

        // getLanguage returns a lowercase ISO code, so a locale such as ko_KR gives "ko" and
        // switches the link, while any other language keeps the default.
        if (lang.equals("ko")) {
            shareUrl = "https://app-share-ko.example/share";
        }

        Button btnShare = findViewById(R.id.btnShare);
        Button btnFeedback = findViewById(R.id.btnFeedback);

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exception here, such as no app handling the intent, is only logged, so the
                // analytics event below is still recorded.
                try {
                    Log.d("InfoActivity", "액티비티-btnShare");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    String shareChooseMsg = getResources().getString(R.string.SHARE_CHOOSE_MSG);
                    String shareSubjectMsg = getResources().getString(R.string.SHARE_SUBJECT_MSG);

                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareSubjectMsg);
                    intent.putExtra(Intent.EXTRA_TEXT, shareUrl);

                    // createChooser makes the system show the app picker, titled with the chooser
                    // string, on every tap rather than reusing a default app.
                    startActivity(Intent.createChooser(intent, shareChooseMsg));

                }
                catch(Exception err) {
                    Log.d("test err", err.toString());
                }

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "btn-info-share");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "btn-info-share");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "TapBtn");

                analytics.logEvent("select_content", bundle);
            }
        });

        btnFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("test", "액티비티-btnFeedback");
                    String versionName = "\n\n\n\nCCM24 v113";
                    // Uri.encode percent-encodes the body, so each newline becomes %0A and the
                    // mail app receives four blank lines before the version text.
                    String uriText = "mailto:" + "support@company.example" + "?body=" + Uri.encode(versionName);

                    // ACTION_SENDTO with a mailto data URI targets only email-capable apps, and if
                    // none exists startActivity throws into the catch below.
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                    mailIntent.setData(Uri.parse(uriText));
                    startActivity(mailIntent);
                }
                catch(Exception err) {
                    Log.d("test err", err.toString());
                }

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "btn-info-Feedback");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "btn-info-Feedback");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "TapBtn");

                analytics.logEvent("select_content", bundle);
            }
        });

        purchaseButton = findViewById(R.id.button_purchase);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                Log.d("InfoActivity", "액티비티-pro");
                Intent intent = new Intent(getApplicationContext(), ProActivity.class);
                // Request code 2 tags any result ProActivity returns, and the analytics event is
                // logged right after the launch rather than when a result arrives.
                startActivityForResult(intent, 2);

               Bundle bundle = new Bundle();
               bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "btn-info-PRO");
               bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "btn-info-PRO");
               bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "TapBtn");

               analytics.logEvent("select_content", bundle);

           }
        });
    }

    @Override
    protected void onDestroy() {
        Log.d("InfoActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("InfoActivity", "onResume");
    }
}
