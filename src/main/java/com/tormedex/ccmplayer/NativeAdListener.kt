/*
 * Listens for native ad events and only logs clicks and load failures with their error code; it
 * changes no playback or app state.
 */
package com.tormedex.ccmplayer

import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

internal class NativeAdListener : AdListener() {
    override fun onAdClicked() {
        super.onAdClicked()
        Log.d("MyApp", "Native onAdClicked myApp.keepPlaying = true")
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        Log.d("MyApp", "onAdFailedToLoad errorCode:" + loadAdError.getCode())
    }
}
