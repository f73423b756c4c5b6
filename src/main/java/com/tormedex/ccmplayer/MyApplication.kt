/*
 * Serves as the process-wide hub: it starts ads, rating tracking, analytics, push messaging and a
 * media browser connection once, then turns playback calls into transport-control commands for the
 * media service. A listener on the Firebase "app-status" node keeps two live flags current, puts
 * StationManager into default mode when the "febc-joy4u" flag goes false, and broadcasts an intent
 * after each update. Calls that start or change playback resend sleepTime through setTimer, so the
 * service gets the current value. Each time the app comes to the foreground, the rate-dialog flags
 * are recomputed and a native ad is preloaded if an in-app review is due and the user is not
 * premium.
 */
package com.tormedex.ccmplayer

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.onesignal.OneSignal
import com.vorlonsoft.android.rate.AppRate
import radio.MediaBrowserHelper
import radio.RadioUpdate
import radio.StationManager

/**
 * Registered with ProcessLifecycleOwner in onCreate, so the ON_START, ON_STOP and ON_DESTROY
 * handlers follow the whole app, not any single activity.
 */
class MyApplication : Application(), LifecycleObserver {
    /**
     * Set in onCreate; reading any lateinit field before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mStationStatusRef: DatabaseReference
    lateinit var mFirebaseDB: FirebaseDatabase
    lateinit var mFirebaseAnalytics: FirebaseAnalytics
    lateinit var appOpenManager: AppOpenManager
    lateinit var mMediaBrowserHelper: MediaBrowserHelper

    lateinit var pref : SharedPreferences
    /**
     * Read from "pref". A stored 0 means no value yet, and onCreate replaces it with 137 and saves
     * that.
     */
    var appVer = 0
    private var isPremium = false
    /**
     * Reads and writes the same in-memory flag as setPremium. onCreate loads it from the "premium"
     * key.
     */
    var mIsPremium : Boolean
    get(){
        return isPremium
    }
    set(value){
        isPremium = value
    }
    /**
     * Minutes, passed to the service under "sleepTime" whenever setTimer runs.
     */
    var sleepTime = 0

    /**
     * Both flags start true and keep that value until the app-status listener reports a child.
     */
    var isFJLive = true
    var isSCLive = true
    /**
     * Used both as the path segment under "radioupdates" and as the StationManager lookup key in
     * updateFBRadioupdate.
     */
    var mCurrentMediaId : String? = null
    var nativeAd : NativeAd? = null
    //apprat
    var mShouldShowRate = false
    var mShouldShowInAppRate = false
    var playCnt = 0
    /**
     * playCnt must be strictly greater than this: 8 plays qualify, 7 do not.
     */
    var inAppReviewWhenPlayNum = 7
    lateinit var apprat_pref : SharedPreferences
    /**
     * Read from the rating library's own preference file and reported to analytics when premium is
     * turned on.
     */
    var launchTimes = 0

    override fun onCreate() {
        super.onCreate()
        Log.d("MyApp","onCreate")
        // The completion callback goes to onAdsInitialized, which does nothing.
        MobileAds.initialize(this) { initializationStatus: InitializationStatus -> onAdsInitialized(initializationStatus) }
        MobileAds.setAppVolume(0.1f)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        apprat_pref = this.getSharedPreferences("androidrate_pref_file", Context.MODE_PRIVATE)
        launchTimes = apprat_pref.getInt("androidrate_launch_times", 0)

        pref = this.getSharedPreferences("pref", Context.MODE_PRIVATE)
        appVer = pref.getInt("appVer", 0)
        Log.d("MyApp", "appVer-1:" + appVer)
        // First run: seeds and saves the version so later launches read 137 back.
        if (appVer==0)
        {
            appVer = 137
            pref.edit().putInt("appVer", appVer).apply()
        }
        Log.d("MyApp", "appVer-2:" + appVer)
        isPremium = pref.getBoolean("premium", false)

        appOpenManager = AppOpenManager(this)
        mMediaBrowserHelper = MediaBrowserConnection(this)
        // Called once per process; the matching onStop is only called from onAppDestroy.
        mMediaBrowserHelper.onStart()

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        mFirebaseDB = FirebaseDatabase.getInstance()
        mStationStatusRef = mFirebaseDB.getReference("app-status")

        // Tracks the live flags stored under app-status
        val postListener: ChildEventListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                Log.d("MyApp", "onChildAdded:" + snapshot.key)
                if (snapshot.key=="febc-joy4u") {
                    isFJLive = snapshot.value as Boolean
                    Log.d("MyApp", "onChildAdded isFJLive:" + isFJLive)
                    if (!isFJLive){
                        StationManager.setDefaultMode(snapshot.key)
                    }
                }else if (snapshot.key=="saycast-update") {
                    isSCLive = snapshot.value as Boolean
                    Log.d("MyApp", "onChildAdded isSCLive:" + isSCLive)
                }
                // Sent for every added child, so attaching the listener to a node with N children
                // sends N broadcasts.
                val broadcastIntent = Intent("com.tormedex.ccmplayer.broadcastreceiver.gogo")
                sendBroadcast(broadcastIntent)
            }

            // Same handling as onChildAdded, applied when a flag flips later.
            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                Log.d("MyApp", "onChildChanged:" + snapshot.key)
                if (snapshot.key=="febc-joy4u") {
                    isFJLive = snapshot.value as Boolean
                    if (!isFJLive){
                        StationManager.setDefaultMode(snapshot.key)
                    }
                    Log.d("MyApp", "onChildChanged isFJLive:" + isFJLive)
                }else if (snapshot.key=="saycast-update") {
                    isSCLive = snapshot.value as Boolean
                    Log.d("MyApp", "onChildChanged isSCLive:" + isSCLive)
                }
                val broadcastIntent = Intent("com.tormedex.ccmplayer.broadcastreceiver.gogo")
                sendBroadcast(broadcastIntent)
            }

            // A removed child leaves its flag at the last value seen.
            override fun onChildRemoved(snapshot: DataSnapshot) {
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        }
        mStationStatusRef.addChildEventListener(postListener)

        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
    }

    /**
     * The loaded ad arrives asynchronously in onNativeAdLoaded. Load failures are only logged by
     * NativeAdListener.
     */
    fun loadNativeAd() {
        val builder: AdLoader.Builder =
            AdLoader.Builder(this, "YOUR_ADMOB_NATIVE_AD_UNIT_ID")
        builder.forNativeAd { ad : NativeAd ->
            onNativeAdLoaded(this@MyApplication, ad)
        }

        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()
        val adOptions: NativeAdOptions =
            NativeAdOptions.Builder().setVideoOptions(videoOptions).build()
        builder.withNativeAdOptions(adOptions)
        val adLoader = builder.withAdListener(NativeAdListener())
            .build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        Log.d("MyApp", "onAppForegrounded")
        // monitor() records this launch for the rating library. The dialog becomes eligible after
        // 7 install days and 3 launches, and each button press is logged to analytics as
        // "btn-<which>".
        AppRate.with(this)
            .setInstallDays((7).toByte()).setLaunchTimes((3).toByte()).setVersionNameCheck(false)
            .setOnClickButtonListener{ which->
                Log.d("MyApp", "AppRate onClickButton = $which")
                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "btn-" + which)
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "btn-" + which)
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AppRate")
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
            }.monitor()
        mShouldShowRate = AppRate.with(this).shouldShowRateDialog()

        playCnt = pref.getInt("PREF_KEY_PLAY_CNT",0)
        mShouldShowInAppRate = pref.getBoolean("mShouldShowInAppRate", false)
        Log.d("MyApp", "mShouldShowInAppRate-1:" + mShouldShowInAppRate)
        // The flag is sticky. Once true has been saved, it is no longer recomputed, so it stays
        // true even if shouldShowRateDialog later returns false.
        if (!mShouldShowInAppRate)
        {
            mShouldShowInAppRate = AppRate.with(this).shouldShowRateDialog()
            pref.edit().putBoolean("mShouldShowInAppRate", mShouldShowInAppRate).apply()
        }
        Log.d("MyApp", "onAppForegrounded mShouldShowRate=" + mShouldShowRate)
        // Preloads the ad only when a review is due (see shouldInAppReview) and the user is not
        // premium.
        if (shouldInAppReview() && !isPremium)
            loadNativeAd()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        Log.d("MyApp", "onAppBackgrounded")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onAppDestroy() {
        Log.d("MyApp", "onAppDestroy")
        // The transport and connection calls below can throw IllegalStateException, for example
        // when the browser is not connected. It is logged and swallowed.
        try {
            mMediaBrowserHelper.onStop()
        }catch (e:IllegalStateException) {
            Log.d("MyApp", e.toString())
        }
    }

    /**
     * When the browser loads children, they are queued on the controller and the saved position is
     * restored before prepare().
     */
    private inner class MediaBrowserConnection (context:Context):
        MediaBrowserHelper(context,
            MusicService::class.java){

        override fun onConnected(mediaController: MediaControllerCompat) {
        }

        override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
            super.onChildrenLoaded(parentId, children)
            val mediaController = getMediaController()

            for (mediaItem in children) {
                mediaController.addQueueItem(mediaItem.description)
            }
            val bundle = Bundle()
            var songNum = pref.getInt("songNum",0)
            // Guards against a saved index past the station list, e.g. 5 station keys with a saved
            // 5 resets to 0.
            if (songNum>=StationManager.getMyStationKeys().size){
                songNum = 0
            }
            bundle.putInt("songNum", songNum)
            mediaController.transportControls.sendCustomAction("setQueueIndex", bundle)
            // Runs after setQueueIndex, so the service prepares the restored item, not the default
            // one.
            mediaController.transportControls.prepare()
            Log.d("MyApp", "MediaBrowserConnection onChildrenLoaded setQueueIndex:"+songNum)
        }
    }

    fun mediaPlay(){
        try {
            mMediaBrowserHelper.transportControls.play()
        }catch (e:IllegalStateException) {
            Log.d("MyApp", e.toString())
        }
        setTimer()
    }

    fun mediaPlayFromSongNum(songNum:Int){
        try {
            val bundle = Bundle()
            bundle.putInt("songNum", songNum)
            // The media id is a fixed string. The song number in the extras selects the item.
            mMediaBrowserHelper.transportControls.playFromMediaId("mediaId",bundle)
        }catch (e:IllegalStateException) {
            Log.d("MyApp", e.toString())
        }
        setTimer()
    }

    fun mediaPause(){
        try {
            mMediaBrowserHelper.transportControls.pause()
        }catch (e:IllegalStateException) {
            Log.d("MyApp", e.toString())
        }
    }

    fun mediaStop(){
        Log.d("MyApp", "mediaStop!! ")
        try {
            // Pauses before stopping. Both calls share one try block, so if pause throws, stop is
            // skipped.
            mMediaBrowserHelper.transportControls.pause()
            mMediaBrowserHelper.transportControls.stop()
        }catch (e:IllegalStateException) {
            Log.d("MyApp", e.toString())
        }
    }

    fun mediaNext(){
        try {
            mMediaBrowserHelper.transportControls.skipToNext()
        }catch (e:IllegalStateException) {
            Log.d("MyApp", e.toString())
        }
        setTimer()
    }

    fun mediaPrev(){
        try {
            mMediaBrowserHelper.transportControls.skipToPrevious()
        }catch (e:IllegalStateException) {
            Log.d("MyApp", e.toString())
        }
        setTimer()
    }

    fun setSleepTimer(minutes:Int){
        sleepTime = minutes
        // Pushes the new value at once rather than waiting for the next play or skip.
        setTimer()
    }

    /**
     * Only updates memory. Turning premium on logs the launch count as "l-<launchTimes>".
     */
    fun setPremium(premium:Boolean){
        isPremium = premium
        if (premium) {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "l-" + launchTimes)
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "launchTimes")
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "PRO-launchTimes")
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        }
    }

    /**
     * Runs as a custom action, so the service handles the countdown.
     */
    fun setTimer(){
        try {
            val bundle = Bundle()
            bundle.putInt("sleepTime", sleepTime)
            mMediaBrowserHelper.transportControls.sendCustomAction("timer", bundle)
        }catch (e:IllegalStateException) {
            Log.d("MyApp", e.toString())
        }
    }

    /**
     * Used by updateFBRadioupdate when the SC flag is false, so the service shows the title
     * itself.
     */
    fun notifySongInfo(songTitle:String){
        try {
            val bundle = Bundle()
            bundle.putString("songTitle", songTitle)
            mMediaBrowserHelper.transportControls.sendCustomAction("notifySongInfo", bundle)
        }catch (e:IllegalStateException) {
            Log.d("MyApp", e.toString())
        }
    }

    /**
     * Both conditions must hold: the sticky rate flag and more plays than inAppReviewWhenPlayNum.
     */
    fun shouldInAppReview(): Boolean {
        Log.d("MyApp", "myApp.mShouldShowInAppRate:" + mShouldShowInAppRate+"|mShouldShowInAppRate playCnt:"+playCnt+"|inAppReviewWhenPlayNum:"+inAppReviewWhenPlayNum)
        return mShouldShowInAppRate && playCnt > inAppReviewWhenPlayNum
    }

    fun showPushPromptByLang(lang:String){
        Log.d("MyApp", "showPushPromptByLang:"+lang)
        val deviceState = OneSignal.getDeviceState()
        // The trigger is added only when notifications are off. The !! throws if OneSignal has no
        // device state yet.
        if (!deviceState!!.areNotificationsEnabled()) {
            OneSignal.addTrigger("push_lang", lang)
        }
    }

    /**
     * Writes a RadioUpdate under "radioupdates/<mCurrentMediaId>". When the SC flag is false, it
     * also sets the station's default mode and sends the title to the service. That branch throws
     * on a null id.
     */
    fun updateFBRadioupdate(mediaTitle:String){
        Log.d("MyApp", "updateFBRadioupdate: mediaId:"+mCurrentMediaId+" mediaTitle:"+mediaTitle)
        val mFirebaseDBRef = mFirebaseDB.getReference("radioupdates/"+mCurrentMediaId)
        mFirebaseDBRef.setValue(RadioUpdate(mediaTitle, mCurrentMediaId))
        if (!isSCLive){
            StationManager.getStation(mCurrentMediaId!!)?.setDefaultMode(mediaTitle)
            Log.d("MyApp", "updateFBRadioupdate isSCLive false")
            notifySongInfo(mediaTitle)
        }
    }

    /**
     * Destroys the held ad; onNativeAdLoaded likewise destroys the old ad before replacing it.
     */
    fun destroyNativeAd() {
        if (nativeAd != null) {
            nativeAd?.destroy()
        }
    }

    companion object {
        /**
         * Destroys any previous ad before storing the new one, so only the latest is held.
         */
        private fun onNativeAdLoaded(myApp:MyApplication, nAd:NativeAd) {
            myApp.nativeAd?.destroy()
            myApp.nativeAd = nAd
            Log.d("MyApp", "onNativeAdLoaded!")
        }

        private fun onAdsInitialized(initializationStatus: InitializationStatus) {
        }
    }
}
