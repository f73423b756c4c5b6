// Stand-in for Google Mobile Ads (not served here): its loads fail, so it is never loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                MobileAds.failLoad(listener);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
