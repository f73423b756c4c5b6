/*
 * Loads an app open ad in the background and shows it each time the whole app comes to the
 * foreground. The constructor registers for activity callbacks, which keep track of the activity
 * to show the ad on, and for process lifecycle events, whose ON_START calls showAdIfAvailable. The
 * loaded ad and its load time are kept together, and an ad counts as available for four hours
 * after it loads. Dismissing a shown ad clears it and starts a new load. When the show conditions
 * fail, a load is requested instead. The showing flag is static, so every instance shares it.
 */
package com.tormedex.ccmplayer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/** Manages app open ads. */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Static, so every instance shares it. It becomes true only once the ad is actually on screen
     * and false again on dismissal, which stops a second ON_START from showing another ad over it.
     */
    private static boolean isShowingAd = false;

    /** Keep track of the time an app open ad is loaded to ensure you don't show an expired ad. */
    private long loadTime = 0;

    /**
     * Null until a load succeeds and again after dismissal. A non-null ad with a load time under
     * four hours old is what isAdAvailable treats as showable.
     */
    private AppOpenAd appOpenAd = null;
    private final MyApplication myApplication;
    /**
     * A new callback is created on each fetch and replaces the previous one here.
     */
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * The activity that was last started or resumed, which the ad is shown on. Any destroyed
     * activity clears it.
     */
    private Activity currentActivity;

    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        // Activity callbacks keep currentActivity up to date before ON_START asks for an ad.
        this.myApplication.registerActivityLifecycleCallbacks(this);
        // The process-wide lifecycle sends ON_START once when the app as a whole moves to the
        // foreground, not once for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /** Request an ad. */
    public void fetchAd() {
        // A fresh ad already held makes the request unnecessary. An ad older than four hours is
        // not returned here, so a new load replaces it.
        if (isAdAvailable()) {
            return;
        }
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        // Wall-clock milliseconds, compared against the current time in
                        // wasLoadTimeLessThanNHoursAgo.
                        loadTime = (new Date()).getTime();
                    }

                    // A failed load leaves appOpenAd as it was. Another load is only tried on a
                    // later call to fetchAd.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                };
        AdRequest request = buildAdRequest();
        AppOpenAd.load(
                myApplication, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /** Check if ad was loaded more than n hours ago. */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Example: an ad loaded 3 hours ago gives 10,800,000 ms, which is less than 3,600,000 × 4
        // = 14,400,000, so it still counts as fresh. At 5 hours it does not.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /** Check if ad exists and can be shown. */
    public boolean isAdAvailable() {
        // The four-hour limit is applied here, so any caller sees an old ad as unavailable.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    /** Shows the ad if one isn't already showing. */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d("AppOpenManager", "onStart");
    }

    /**
     * All four must hold: no ad on screen, a fresh ad loaded, the premium flag false and the rate
     * flag true. Otherwise the else branch only triggers a load.
     */
    public void showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd
                && isAdAvailable()
                && !myApplication.getMIsPremium()
                && myApplication.getMShouldShowInAppRate()) {
            Log.d("AppOpenManager", "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            // Clearing both the ad and the flag lets fetchAd load again, because
                            // isAdAvailable is now false, and lets a later ON_START show the new
                            // ad.
                            isShowingAd = false;
                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {}

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // The flag is set when the ad has appeared, not when show() is called.
                            isShowingAd = true;
                        }
                    };

            // The callback is attached before show() so that the showed and dismissed events reach
            // it.
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);

        } else {
            Log.d(
                    "AppOpenManager",
                    "Can not show ad."
                            + " isShowingAd:" + isShowingAd
                            + " isAdAvailable():" + isAdAvailable()
                            + " myApplication.getIsPremium():" + myApplication.getMIsPremium()
                            + " && myApplication.mShouldShowInAppRate:" + myApplication.getMShouldShowInAppRate());

            // Each failed show attempt starts a load. fetchAd returns at once if a fresh ad is
            // already held.
            fetchAd();
        }
    }

    /** Creates and returns ad request. */
    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both started and resumed events record the activity, so the most recent one is used for
        // showing.
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Do nothing.
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Do nothing.
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Do nothing.
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // Do nothing.
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any destroyed activity clears the reference, whichever one is current. A later start or
        // resume has to set it again before an ad can be shown.
        currentActivity = null;
    }
}
