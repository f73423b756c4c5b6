/*
 * Tests ShareActivity's WebView and YTPlayerActivity's embedded YouTube player using Robolectric's
 * ShadowWebView, which runs no page script, so the test plays the page's part itself.
 * readyPlayerScript builds the player screen and tells every registered network callback that the
 * network is available. It then calls the YouTubePlayerBridge JavaScript interface as the iframe
 * page would, and returns the last JavaScript evaluated together with the last URL loaded, so a
 * test can look for a loadVideo call in either. The controller is returned through a one-element
 * array so a test can then drive the rest of the lifecycle.
 */
package com.tormedex.ccmplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import android.view.View;
import android.view.ViewGroup;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.Robolectric;

/** The web page and YouTube screens. */
public class WebAndYouTubeTest extends AppTest {

    @Test
    public void sharePageLoadsWithJavaScriptAndKeepsLinksInside() {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.myWebview);
        assertEquals("https://intro-page.example/pages/app-intro", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // A true result means the app handles the link itself, and the next assertion shows it
        // loads the link in the same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://intro-page.example/next"));
        assertEquals("https://intro-page.example/next", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Depth-first search for the first WebView. The loop condition checks for ViewGroup on every
     * pass, so a view without children ends the search at once; null if none is found.
     */
    WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Starts the screen and lets the player page report that it is ready; returns the JS it was sent. */
    String readyPlayerScript(Intent intent, ActivityController<YTPlayerActivity>[] controller) {
        controller[0] = Robolectric.buildActivity(YTPlayerActivity.class, intent).setup();
        // The phone tells the player's network callback that the network is up.
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            // Every callback the player registered is told that the active network is available.
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        idle();
        WebView web = findWebView(controller[0].get().findViewById(R.id.youtube_player_view));
        // The bridge is looked up under the name it was registered with as a JavaScript interface.
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        // API ready comes first and ready second, as the iframe page would report them; the player
        // only issues its load after ready.
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        idle();
        ShadowWebView shadow = shadowOf(web);
        // The script and the URL are joined so that a check on the result sees a load issued by
        // either route.
        return shadow.getLastEvaluatedJavascript() + " " + shadow.getLastLoadedUrl();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void youTubeScreenLoadsTheGivenVideoWhenReadyAndFollowsTheLifecycle() {
        ActivityController<YTPlayerActivity>[] controller = new ActivityController[1];
        String script = readyPlayerScript(new Intent(app(), YTPlayerActivity.class).putExtra("ytId", "abc"), controller);
        // The ytId extra abc must be loaded from 0.0 seconds.
        assertTrue(script, script.contains("loadVideo('abc',0.0)"));
        WebView web = findWebView(controller[0].get().findViewById(R.id.youtube_player_view));
        // Pausing, stopping and destroying the screen must destroy the player's WebView too.
        controller[0].pause().stop().destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void youTubeScreenWithoutAnIdLoadsNothing() {
        // Without a ytId extra, neither the evaluated script nor the loaded URL may contain
        // loadVideo.
        String script = readyPlayerScript(new Intent(app(), YTPlayerActivity.class), new ActivityController[1]);
        assertTrue(script, !script.contains("loadVideo"));
    }
}
