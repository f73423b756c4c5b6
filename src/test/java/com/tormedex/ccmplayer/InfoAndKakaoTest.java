/*
 * Drives the Info screen and the main screen's share and Kakao buttons through Robolectric, then
 * checks the intents each click starts, the share text chosen by locale, the JSON template sent to
 * the com.kakao.talk package, and the analytics event each click records.
 */
package com.tormedex.ccmplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The Info screen, its share, and the Kakao share. */
public class InfoAndKakaoTest extends AppTest {

    boolean analyticsHas(String itemId) {
        // Every click under test is expected to log a select_content event, recorded here as
        // "select_content/" plus the item id.
        return FirebaseAnalytics.getInstance(app()).loggedEvents.contains("select_content/" + itemId);
    }

    String infoShareLink() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        info.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(analyticsHas("btn-info-share"));
        // The share goes out wrapped in a chooser, so the link is the text extra of the inner
        // intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    @Config(qualifiers = "ko")
    public void infoSharesTheKoreanLinkInKorean() {
        // The ko qualifier switches resources, and that selects the Korean share link.
        assertEquals("https://app-share-ko.example/share", infoShareLink());
    }

    @Test
    public void infoSharesTheOtherLinkElsewhere() {
        assertEquals("https://app-share.example/share", infoShareLink());
    }

    @Test
    public void infoOpensFromMainAndSendsFeedbackAndOpensPro() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnInfo).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(analyticsHas("btn-info"));

        // Info is started from the very intent Main sent, so it is checked with what Main passes
        // it.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, opened).setup().get();
        info.findViewById(R.id.btnFeedback).performClick();
        Intent mail = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail body holds blank lines for the user's text, then the app name and version, all
        // encoded into the mailto URI.
        assertEquals("mailto:support@company.example?body=" + Uri.encode("\n\n\n\nCCM24 v113"), mail.getData().toString());
        assertTrue(analyticsHas("btn-info-Feedback"));

        info.findViewById(R.id.button_purchase).performClick();
        assertEquals(ProActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(analyticsHas("btn-info-PRO"));
    }

    @Test
    @Config(qualifiers = "ko")
    public void kakaoButtonSendsTheFeedTemplateToKakaoTalk() throws Exception {
        PackageInfo talk = new PackageInfo();
        talk.packageName = "com.kakao.talk";
        // Installing a package of this name gives the share a target; kakaoWithoutKakaoTalkFails
        // leaves it out to reach the failure path.
        shadowOf(app().getPackageManager()).installPackage(talk);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnKakao).performClick();

        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.kakao.talk", sent.getPackage());
        // The template travels as JSON in the template_json query parameter of the started
        // intent's data URI.
        JSONObject template = new JSONObject(sent.getData().getQueryParameter("template_json"));
        JSONObject content = template.getJSONObject("content");
        assertEquals(main.KAKAO_TITLE, content.getString("title"));
        assertEquals(main.KAKAO_IMG_URL, content.getString("image_url"));
        assertEquals(main.KAKAO_DESCRIPTION, content.getString("description"));
        assertEquals(main.KAKAO_LINK_URL, content.getJSONObject("link").getString("mobile_web_url"));
        assertEquals(main.KAKAO_LINK_URL, content.getJSONObject("link").getString("web_url"));
        assertEquals(4821, template.getJSONObject("social").getInt("like_count"));
        assertEquals(105622, template.getJSONObject("social").getInt("shared_count"));
        assertEquals(main.KAKAO_BTN_TITLE, template.getJSONArray("buttons").getJSONObject(0).getString("title"));
        assertTrue(logged("MainActivity", "kakao onSuccess"));
        assertTrue(analyticsHas("btn-kakao"));
    }

    @Test
    @Config(qualifiers = "ko")
    public void kakaoWithoutKakaoTalkFails() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnKakao).performClick();
        // With no target package nothing is started, and only the failure callback logs.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(logged("MainActivity", "kakao onFailure"));
    }
}
