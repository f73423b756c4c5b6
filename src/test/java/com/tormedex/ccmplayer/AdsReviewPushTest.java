/*
 * Robolectric tests that drive MainActivity through its lifecycle. They check MyApplication and
 * AppOpenManager by their log lines and by private fields, read and written with AppTest's get and
 * set. Ads are handed in by calling the captured load callbacks directly, and the clock is moved
 * with advance. isShowingAd is static, so the premium-and-age test resets it at its start and end.
 */
package com.tormedex.ccmplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.time.Duration;

/** The app-open ad, review and native ad, the push prompt and the premium flag. */
public class AdsReviewPushTest extends AppTest {

    /** Hands the app-open manager an ad, as a load that the ad server answered would. */
    AppOpenAd handAppOpenAd() throws Exception {
        // Answers the pending load through the manager's private loadCallback, so the manager
        // holds this ad as available.
        AppOpenAd ad = new AppOpenAd();
        ((AppOpenAd.AppOpenAdLoadCallback) get(AppOpenManager.class, app().appOpenManager, "loadCallback")).onAdLoaded(ad);
        return ad;
    }

    boolean showsAd() {
        // Cleared first, so the check sees only lines from this one call.
        ShadowLog.clear();
        app().appOpenManager.showAdIfAvailable();
        return logged("AppOpenManager", "Will show ad.");
    }

    @Test
    public void foregroundShowsAFreshAdOverTheActivityAndReloadsAfterDismissal() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // setup brings the app to the foreground; with no ad loaded yet, the manager logs that it
        // cannot show one and starts a load, which leaves a callback behind.
        assertTrue(logged("MyApp", "onAppForegrounded"));
        assertTrue(logged("AppOpenManager", "Can not show ad."));
        Object firstLoad = get(AppOpenManager.class, app().appOpenManager, "loadCallback");
        assertTrue(firstLoad != null);

        AppOpenAd ad = handAppOpenAd();
        // Every show this class expects happens with this flag true.
        pref().edit().putBoolean("mShouldShowInAppRate", true).commit();
        main.pause().stop();
        // The clock moves a second before the app comes back to the foreground.
        advance(Duration.ofSeconds(1));
        ShadowLog.clear();
        main.start();
        assertTrue(logged("AppOpenManager", "Will show ad."));
        // isShowingAd is static, hence the null target.
        assertTrue((Boolean) get(AppOpenManager.class, null, "isShowingAd"));
        // While one ad is on screen, another request shows nothing.
        assertFalse(showsAd());

        // Dismissal, reported through the ad's own callback, clears the ad and starts a new load
        // with a new callback object.
        ad.getFullScreenContentCallback().onAdDismissedFullScreenContent();
        assertFalse(app().appOpenManager.isAdAvailable());
        assertNotSame(firstLoad, get(AppOpenManager.class, app().appOpenManager, "loadCallback"));
    }

    @Test
    public void noAdForPremiumUsersOrAnAdFourHoursOld() throws Exception {
        set(AppOpenManager.class, null, "isShowingAd", false);
        Robolectric.buildActivity(MainActivity.class).setup();
        handAppOpenAd();
        app().setMShouldShowInAppRate(true);
        app().setMIsPremium(true);
        // A premium user gets no ad even with one loaded.
        assertFalse(showsAd());
        app().setMIsPremium(false);
        set(AppOpenManager.class, app().appOpenManager, "loadTime", System.currentTimeMillis() - 4 * 3600_000L);
        assertFalse(showsAd());
        set(AppOpenManager.class, app().appOpenManager, "loadTime", System.currentTimeMillis() - 3 * 3600_000L);
        assertTrue(showsAd());
        set(AppOpenManager.class, null, "isShowingAd", false);
    }

    /** Plays and stops with the play button, then brings the app to the foreground again. */
    boolean loadsNativeAdAfterPlays(ActivityController<MainActivity> main, int plays) {
        // Each play is two clicks, one to start and one to stop, so plays of 7 means 14 clicks.
        for (int i = 0; i < 2 * plays; i++) {
            main.get().findViewById(R.id.btnPlay).performClick();
        }
        main.pause().stop();
        advance(Duration.ofSeconds(1));
        ShadowLog.clear();
        // restart and resume bring the app back to the foreground; idle runs the work that queued.
        main.restart().resume();
        idle();
        // A logged load failure with code 3 is what the test takes as a native ad request.
        return logged("MyApp", "onAdFailedToLoad errorCode:3");
    }

    @Test
    public void reviewFlagStaysAndNativeAdLoadsFromTheEighthPlay() {
        pref().edit().putBoolean("mShouldShowInAppRate", true).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Seven plays load no native ad, and the review flag survives them in both the app and the
        // prefs.
        assertFalse(loadsNativeAdAfterPlays(main, 7));
        assertTrue(app().getMShouldShowInAppRate());
        assertTrue(pref().getBoolean("mShouldShowInAppRate", false));
        // The same controller keeps its count, so one more play makes eight and a load is
        // attempted.
        assertTrue(loadsNativeAdAfterPlays(main, 1));
    }

    @Test
    public void aSecondNativeAdDestroysTheFirst() throws Exception {
        boolean[] destroyed = {false};
        NativeAd first = new NativeAd() {
            @Override
            public void destroy() {
                destroyed[0] = true;
            }
        };
        // onNativeAdLoaded is a private method of the companion object taking the application and
        // the ad, so it is reached by reflection.
        Method loaded = MyApplication.Companion.getClass().getDeclaredMethod("onNativeAdLoaded", MyApplication.class, NativeAd.class);
        loaded.setAccessible(true);
        loaded.invoke(MyApplication.Companion, app(), first);
        NativeAd second = new NativeAd();
        loaded.invoke(MyApplication.Companion, app(), second);
        // The first ad is destroyed when the second arrives, and the app keeps the second.
        assertTrue(destroyed[0]);
        assertEquals(second, app().getNativeAd());
    }

    @Test
    public void pushPromptOnlyWhileNotificationsAreOff() {
        // Notifications are enabled by default under Robolectric, so no push_lang trigger is set.
        app().showPushPromptByLang("ko");
        assertNull(OneSignal.getTriggerValueForKey("push_lang"));
        // With notifications off, the same call sets the trigger to the language passed in.
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        app().showPushPromptByLang("ko");
        assertEquals("ko", OneSignal.getTriggerValueForKey("push_lang"));
    }

    @Test
    public void premiumLogsTheLaunchCount() {
        app().setPremium(true);
        assertTrue(app().getMIsPremium());
        // loggedEvents holds each event as name/value, here select_content with l- followed by the
        // launch count.
        assertTrue(FirebaseAnalytics.getInstance(app()).loggedEvents.contains("select_content/l-" + app().getLaunchTimes()));
    }
}
