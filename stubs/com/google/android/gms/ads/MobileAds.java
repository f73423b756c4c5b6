// Stand-in for Google Mobile Ads (not served here): there is no ad server, so every load fails through its
// callback with "no fill" and nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Does nothing here, unlike the SDK, which starts initializing.
     */
    public static void initialize(Context context, String appId) {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }

    /**
     * The volume is ignored here; the SDK applies it to ad audio.
     */
    public static void setAppVolume(float volume) {
    }

    /** Runs on the main thread later, as the SDK's callbacks do. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A load that no server answers fails through its listener. */
    static void failLoad(final AdListener listener) {
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill"));
                }
            });
        }
    }
}
