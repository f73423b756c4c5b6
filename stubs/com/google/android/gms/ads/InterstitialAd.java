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
        // The listener is read when the failure arrives, since callers may set it after loading.
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError(MobileAds.ERROR_CODE_NO_FILL, "No fill"));
                }
            }
        });
    }

    public boolean isLoaded() {
        // Always false here, since loads always fail; the real ad reports true once a load
        // succeeds.
        return false;
    }

    public void show() {
    }
}
