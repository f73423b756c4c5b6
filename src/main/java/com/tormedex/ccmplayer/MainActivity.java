/*
 * Runs the main screen of a radio player. It picks a station list by device language, restores the
 * last station index from shared preferences, and controls playback by sending start and stop
 * intents to MyService rather than playing audio itself. The isPlaying field follows the service:
 * it is set from isServiceRunning at creation, flipped by the play button, and overwritten by
 * broadcasts the receiver gets while registered (from onResume until onDestroy). Library and
 * sleep-timer screens report back through onActivityResult, keyed by request code. Around this it
 * shows ads unless the stored premium flag is set, logs taps to Firebase Analytics, fetches Remote
 * Config, offers Kakao and plain-text sharing, and schedules a rating prompt.
 */
package com.tormedex.ccmplayer;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.message.template.SocialObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.vorlonsoft.android.rate.AppRate;
import com.vorlonsoft.android.rate.OnClickButtonListener;

import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the UI, preferences and current station as mutable fields shared by the lifecycle methods
 * and the anonymous listeners. Click listeners, the receiver registered without a handler, and
 * Retrofit's Android callbacks all run on the main thread, so they touch these fields without
 * locking.
 */
public class MainActivity extends AppCompatActivity {
  /**
   * Null means no receiver is registered. Both registerBroadcastReceiver and
   * unregisterBroadcastReceiver test and reset it, so repeated calls are harmless.
   */
  private BroadcastReceiver receiver = null;
  /**
   * Read from the "premium" preference. When true, it suppresses the interstitial and the upgrade
   * snackbar and hides the banner on resume.
   */
  private boolean isPremium = false;
  private boolean isAppRateEligible = false;
  private FirebaseAnalytics mFirebaseAnalytics;
  private FirebaseRemoteConfig mFirebaseRemoteConfig;

  // SNACKBAR
  String reservedText = "";
  String reservedLabel = "";
  /**
   * Replaced by a string resource in onCreate before any click can show the snackbar.
   */
  String PRO_SNACKBAR_MSG = "";
  String PRO_SNACKBAR_CONFIRM_MSG = "YES";

  // KAKAO
  String SHARE_URL = "https://radio-link.example/share";
  String KAKAO_TITLE = "예수 찬양 CCM 라디오 24시간 무료 듣기";
  String KAKAO_IMG_URL = "http://assets.example/assets/ccm-bg7.jpg";
  String KAKAO_LINK_URL = "https://radio-share.example/share";
  String KAKAO_DESCRIPTION = "은혜로운 찬양 함께 들어요! #예수 #찬양 #감사";
  String KAKAO_EXTRA_PARAM = "key1=val1";
  String KAKAO_EXTRA_PARAM2 = "key1=val1";
  String KAKAO_BTN_TITLE = "찬양 듣기";
  /**
   * Fixed numbers shown as like, comment and share counts on the shared feed card; nothing in this
   * class updates them.
   */
  int KAKAO_LIKE_COUNT = 4821;
  int KAKAO_COMMENT_COUNT = 24;
  int KAKAO_SHARED_COUNT = 105622;

  Button kakaoButton;
  Button shareButton;
  ImageButton shareShortButton;
  ImageButton playButton;
  TextView songTitleView;
  ProgressBar loadingBar;
  ImageButton infoButton;
  ImageButton libraryButton;
  ImageButton prevButton;
  ImageButton nextButton;
  ImageButton openSleepTimerButton;
  ImageView songImageView;
  /**
   * A boxed Boolean that starts false. Each check of it here unboxes it, and it is only ever
   * assigned true or false.
   */
  Boolean isPlaying = false;
  private AdView adView;
  private InterstitialAd interstitialAd;
  private View waitScreen;

  SharedPreferences pref;
  /**
   * One editor is reused for every write through it. commit writes synchronously on the calling
   * thread.
   */
  SharedPreferences.Editor prefEditor;
  String songTitle;
  String radioUrl;
  String radioType;
  String imageUrl;
  /**
   * Row index into StationData.extraStations. Each row holds title, stream URL, stream type and
   * image URL at columns 0 to 3.
   */
  int songNum;

  int playCounter;
  /**
   * Set from the timer screen result or from the service broadcast, and passed on to the service
   * as an extra.
   */
  int sleepTime;

  /**
   * Persists the index, copies the four columns of that row into the current-station fields, and
   * refreshes the title and background image. It does not contact the service; prev and next
   * restart the stream themselves with the new radioUrl.
   */
  private void setCurrentSong(int num) {
    songNum = num;
    Log.d("MainActivity", "setCurrentSong songNum = " + songNum);
    // 마지막 재생 station 저장
    prefEditor.putInt("songNum", songNum);
    // The saved index is what onCreate reads back, so the next launch opens on this station.
    prefEditor.commit(); // commit changes

    songTitle = StationData.extraStations[songNum][0];
    radioUrl = StationData.extraStations[songNum][1];
    radioType = StationData.extraStations[songNum][2];
    imageUrl = StationData.extraStations[songNum][3];
    songTitleView.setText(songTitle);

    // 백그라운드 이미지 변경
    Glide.with(this).load(imageUrl).into(songImageView);

    // The stream is about to be restarted, so the bar appears until the PREPARED broadcast hides
    // it.
    if (isPlaying) {
      loadingBar.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Listens for two actions. "gogo" carries sleepTime and isPlaying and refreshes the play icon;
   * PREPARED hides the loading bar once a stream is ready.
   */
  private void registerBroadcastReceiver() {
    if (receiver != null) {
      return;
    }
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.tormedex.ccmplayer.broadcastreceiver.gogo");
    filter.addAction("com.tormedex.ccmplayer.broadcastreceiver.PREPARED");
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.tormedex.ccmplayer.broadcastreceiver.gogo")) {
          sleepTime = intent.getIntExtra("sleepTime", 0);
          // A broadcast without this extra reads as stopped, so the icon switches to play.
          isPlaying = intent.getBooleanExtra("isPlaying", false);
          Log.d("MainActivity", "onReceive sleepTime " + sleepTime);
          Log.d("MainActivity", "onReceive isPlaying " + isPlaying);
          updatePlayButton();
        } else if (intent.getAction().equals("com.tormedex.ccmplayer.broadcastreceiver.PREPARED")) {
          Log.d("MainActivity", "BROADCAST_PREPARED");
          loadingBar.setVisibility(View.GONE);
        }
      }
    };
    // Registered on the activity itself, so onDestroy must unregister it to avoid leaking the
    // activity.
    registerReceiver(receiver, filter);
    Log.d("MainActivity", "registerBR");
  }

  /**
   * Resetting to null lets a later registerBroadcastReceiver call register again.
   */
  private void unregisterBroadcastReceiver() {
    if (receiver != null) {
      unregisterReceiver(receiver);
      receiver = null;
    }
    Log.d("MainActivity", "unregisterBR");
  }

  /**
   * The icon shows the action a tap will take: pause while playing, play while stopped.
   */
  private void updatePlayButton() {
    if (isPlaying) {
      playButton.setImageResource(R.drawable.pause);
    } else {
      playButton.setImageResource(R.drawable.play);
    }
  }

  /**
   * Called in onCreate and on every onResume, so a premium flag written while another screen was
   * open takes effect on return.
   */
  private void loadPremiumState() {
    isPremium = pref.getBoolean("premium", false);
    Log.d("MainActivity", "Loaded data: mIsPremium = " + String.valueOf(isPremium));
  }

  /**
   * Builds a feed card with a title, image and link, fixed social counts, and one button pointing
   * at the same link, then sends it with an empty server-callback map. Sending is asynchronous,
   * and success or failure is only logged.
   */
  private void sendKakaoLink() { // 카카오링크 공유 - 직접호출
    Log.d("MainActivity", "sendKakaolink start");
    // 템플릿 생성
    LinkObject link = LinkObject.newBuilder().setWebUrl(KAKAO_LINK_URL)    // PC 카카오톡에서 사용하는 웹 링크
        .setMobileWebUrl(KAKAO_LINK_URL)                                    // 모바일 카카오톡 링크
        .setAndroidExecutionParams(KAKAO_EXTRA_PARAM)
        .setIosExecutionParams(KAKAO_EXTRA_PARAM2).build();                           // 아이폰 카카오톡에 임의의 파라미터 전달
    ContentObject params = ContentObject.newBuilder(KAKAO_TITLE, KAKAO_IMG_URL, link)
        .setDescrption(KAKAO_DESCRIPTION).build();

    // The button's link object is built with the same URLs and parameters as link above.
    FeedTemplate kakao_template = FeedTemplate.newBuilder(params)
        .setSocial(SocialObject.newBuilder().setLikeCount(KAKAO_LIKE_COUNT).setCommentCount(KAKAO_COMMENT_COUNT).setSharedCount(KAKAO_SHARED_COUNT).build())
        .addButton(new ButtonObject(KAKAO_BTN_TITLE, LinkObject.newBuilder().setWebUrl(KAKAO_LINK_URL)    // PC 카카오톡에서 사용하는 웹 링크
            .setMobileWebUrl(KAKAO_LINK_URL)                                    // 모바일 카카오톡 링크
            .setAndroidExecutionParams(KAKAO_EXTRA_PARAM)
            .setIosExecutionParams(KAKAO_EXTRA_PARAM2).build()))
        .build();

    // Payload 파라미터 선언
    HashMap<String, String> serverCallbackArgs = new HashMap<String, String>();

    // 기본피드 템플릿으로 파라미터 전송
    KakaoLinkService.getInstance().sendDefault(this, kakao_template, serverCallbackArgs,
        new ResponseCallback<KakaoLinkResponse>() {
          @Override
          public void onFailure(ErrorResult errorResult) {
            Log.d("MainActivity", "kakao onFailure" + errorResult.toString());
          }

          @Override
          public void onSuccess(KakaoLinkResponse result) {
            Log.d("MainActivity", "kakao onSuccess");
          }
        }
    );
  }

  //FIREBASE REMOTE CONFIG
  private void fetchRemoteConfig() {
    // Logged before and after the fetch, so the two log lines show whether activation changed the
    // value.
    Log.d("MainActivity", "mFirebaseRemoteConfig.fetch before fetch value = " + mFirebaseRemoteConfig.getString("kakao_btn1_title"));
    // 디버그모드
    long cacheExpiration = mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0 : 3600; // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will retrieve values from the service.
    // cacheExpiration is in seconds: 0 in developer mode, so every fetch reaches the service, and
    // 3600 otherwise. Binding the listener to this activity removes it when the activity stops.
    mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
      @Override
      public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
          Log.d("MainActivity", "mFirebaseRemoteConfig.fetch onSuccess");
          // Fetched values stay invisible to getString until activated. Without this call the
          // after-fetch log would still show the default.
          mFirebaseRemoteConfig.activateFetched();
        } else {
          Log.d("MainActivity", "mFirebaseRemoteConfig.fetch onFail");
        }
        Log.d("MainActivity", "mFirebaseRemoteConfig.fetch after fetch value = " + mFirebaseRemoteConfig.getString("kakao_btn1_title"));
      }
    });
  }

  /**
   * Matches by MyService's class name and returns true at the first hit. An empty list means
   * stopped.
   */
  public boolean isServiceRunning() {
    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (MyService.class.getName().equals(service.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d("test", "onActivityResult");
    switch (requestCode) {
      case 1:  //Timer
        if (resultCode == RESULT_OK) {
          // Defaults to 0 when the extra is missing. The value is forwarded unchanged to the
          // running service.
          sleepTime = data.getIntExtra("sleepTime", 0);
          Log.d("test", "Timer result OK sleepTime = " + sleepTime);

          Intent serviceIntent = new Intent(this, MyService.class);
          serviceIntent.putExtra("sleepTime", sleepTime);
          startService(serviceIntent);
        } else if (resultCode == RESULT_CANCELED) {
          Log.d("test", "Timer canceled");
        }
        break;
      default: // Library
        Log.d("test", "library result");
        if (resultCode == RESULT_OK) {
          // A missing extra selects index 0, the first station.
          songNum = data.getIntExtra("songNum", 0);
          SharedPreferences.Editor editor = pref.edit();
          editor.putInt("songNum", songNum);
          editor.commit(); // commit changes
          songTitle = StationData.extraStations[songNum][0];
          radioUrl = StationData.extraStations[songNum][1];
          radioType = StationData.extraStations[songNum][2];
          imageUrl = StationData.extraStations[songNum][3];
          songTitleView.setText(songTitle);
          Glide.with(this).load(imageUrl).into(songImageView);
          Log.d("test", "radioTitle = " + songTitle);
          // Picking a station from the library starts it whether or not something was playing, so
          // the icon and loading bar are set as for play.
          Intent serviceIntent = new Intent(this, MyService.class);
          serviceIntent.putExtra("radioUrl", radioUrl);
          serviceIntent.putExtra("radioType", radioType);
          startService(serviceIntent);
          isPlaying = true;
          playButton.setImageResource(R.drawable.pause);
          loadingBar.setVisibility(View.VISIBLE); //로딩바 표시
          // [ANALYTICS_FIREBASE] 선택한 라디오
          Bundle params = new Bundle();
          // For songNum 3 the item id is "id-3".
          params.putString(FirebaseAnalytics.Param.ITEM_ID, "id-" + String.valueOf(songNum)); // 유니크한 아이템키
          params.putString(FirebaseAnalytics.Param.ITEM_NAME, radioUrl);
          // (String): 노출 타입 specifies a category for the items in a selection
          params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "RADIO");
          mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        } else if (resultCode == RESULT_CANCELED) {
          Log.d("test", "resId canceled");
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    // [ANALYTICS REMOTE CONFIG] Fetch Firebase Remote Config value
    // get a Remote Config instance.
    mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    // set default Remote Config parameter values.
    mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
    // fetch remote config
    fetchRemoteConfig();

    PRO_SNACKBAR_MSG = getResources().getString(R.string.PRO_SNACKBAR_MSG);
    PRO_SNACKBAR_CONFIRM_MSG = getResources().getString(R.string.PRO_SNACKBAR_CONFIRM_MSG);

    //레이아웃연결
    playButton = findViewById(R.id.btnPlay);
    shareButton = findViewById(R.id.btnShare);
    kakaoButton = findViewById(R.id.btnKakao);
    shareShortButton = findViewById(R.id.btnShareShort);
    infoButton = findViewById(R.id.btnInfo);
    libraryButton = findViewById(R.id.btnOpenLibrary);
    prevButton = findViewById(R.id.btnPrev);
    nextButton = findViewById(R.id.btnNext);
    openSleepTimerButton = findViewById(R.id.btnOpenSleepTimer);
    // A private preferences file named "pref". The single editor taken from it is used by
    // setCurrentSong and the play button.
    pref = getSharedPreferences("pref", Activity.MODE_PRIVATE);
    prefEditor = pref.edit();

    // 언어설정
    String curLang = Locale.getDefault().getLanguage();
    Log.d("Constant", "lang :" + curLang);
    // Korean devices use the stations table, get the Kakao and short-share buttons and lose the
    // generic share button. Others use the pls table and get only the generic share button.
    if (curLang.equals("ko")) {
      StationData.extraStations = StationData.stations;
      StationData.extraStationNames = StationData.stationNames;
      SHARE_URL = "https://radio-share.example/share";
      shareButton.setVisibility(View.GONE);
    } else {
      StationData.extraStations = StationData.plsStations;
      StationData.extraStationNames = StationData.plsStationNames;
      kakaoButton.setVisibility(View.GONE);
      shareShortButton.setVisibility(View.GONE);
    }

    pref = getSharedPreferences("pref", Activity.MODE_PRIVATE);
    loadPremiumState();
    // Initialize the Mobile Ads SDK.
    MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
    // Sets ad audio volume to zero for ads from this SDK.
    MobileAds.setAppVolume(0.0f);
    // This request, with the "G" content-rating extras, serves the first load, the interstitial
    // reload after closing and the banner.
    Bundle extras = new Bundle();
    extras.putString("max_ad_content_rating", "G");
    AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

    // The listener reloads the interstitial after each close, since a shown interstitial cannot be
    // shown again. This keeps one ready for the next pause.
    interstitialAd = new InterstitialAd(this);// Create the InterstitialAd and set it up.
    interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    interstitialAd.loadAd(adRequest);
    // Create ad listener.
    interstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        Log.d("MainActivity", "onAdClosed");
        // Request a new ad
        interstitialAd.loadAd(adRequest);
      }
    });
    adView = findViewById(R.id.adView);
    adView.loadAd(adRequest);


    // Obtain the FirebaseAnalytics instance. ANALYTICS
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    // CCM SETTING
    songNum = pref.getInt("songNum", 0);
    // Reads the row saved by setCurrentSong or the library result from the table picked above.
    songTitle = StationData.extraStations[songNum][0];
    radioUrl = StationData.extraStations[songNum][1];
    radioType = StationData.extraStations[songNum][2];
    imageUrl = StationData.extraStations[songNum][3];
    Log.d("test", "saved songNum = " + songNum + "/" + songTitle + "/" + radioUrl + "/" + imageUrl);
    // Looked up here, before onResume registers the receiver, so the PREPARED handler never sees a
    // null bar.
    loadingBar = findViewById(R.id.loading_bar);
    waitScreen = findViewById(R.id.screen_wait);

    songImageView = findViewById(R.id.songImage);
    (songTitleView = findViewById(R.id.songTitle)).setText(songTitle);
    Glide.with(this).load(imageUrl).into(songImageView);

    isAppRateEligible = AppRate.with(this).shouldShowRateDialog();

    // 버튼이미지 변경(서비스 실행 여부로)
    if (isServiceRunning()) {
      // The service may still be playing after this activity was destroyed and recreated, so the
      // icon follows the service, not the field's default.
      isPlaying = true;
      playButton.setImageResource(R.drawable.pause);
    } else {
      isPlaying = false;
      playButton.setImageResource(R.drawable.play);
    }


    // PLAY BUTTON
    playButton.setOnClickListener(new View.OnClickListener() {
      // Stop branch: stops the service and may show the interstitial. Play branch: starts the
      // stream and counts the play. Both then log PLAY or STOP and, for non-premium users, show
      // the upgrade snackbar.
      public void onClick(View view) {
        Log.d("MainActivity", "Play " + playCounter);
        Intent intent = new Intent(getApplicationContext(), MyService.class);
        if (isPlaying) { // pause
          // ad
          stopService(intent);
          isPlaying = false;
          playButton.setImageResource(R.drawable.play);
          loadingBar.setVisibility(View.GONE);

          // AD SHOW!
          if (interstitialAd.isLoaded() && isPremium != true) {
            Log.d("MainActivity", "The interstitial will be visible!");
            Bundle items = new Bundle();
            items.putString(FirebaseAnalytics.Param.ITEM_ID, "ad-song-" + songNum);
            items.putString(FirebaseAnalytics.Param.ITEM_NAME, "ad");
            items.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "FULLAD");
            // [ANALITICS] [ACTION] 인터셜티 광고 노출 (광고별 성과) | 플레이버튼 탭
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, items);
            // The wait screen covers the UI for 500 ms before the ad is shown, then is hidden
            // right after show is called.
            waitScreen.setVisibility(View.VISIBLE);
            // present the interstitial ad
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                interstitialAd.show();  //show
                waitScreen.setVisibility(View.GONE);
                Log.d("MainActivity", "The interstitial show!");
              }
            }, 500);
          } else {
            Log.d("MainActivity", "The interstitial wasn't loaded yet or premium");
          }
        } else {  // play
          intent.putExtra("radioUrl", radioUrl);
          intent.putExtra("radioType", radioType);
          startService(intent);
          isPlaying = true;
          playButton.setImageResource(R.drawable.pause);
          loadingBar.setVisibility(View.VISIBLE);
          // Reads the stored count fresh each time, so the first play writes 1, the second 2, and
          // so on.
          prefEditor.putInt("PREF_KEY_PLAY_CNT", pref.getInt("PREF_KEY_PLAY_CNT", 0) + 1);
          prefEditor.commit(); // commit changes
        }
        // item tracking
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, radioUrl);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "radioUrl");
        // isPlaying was already flipped above, so a start logs PLAY and a stop logs STOP.
        if (isPlaying) {
          params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "PLAY");
        } else {
          params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "STOP");
        }
        // (String): 노출 타입 specifies a category for the items in a selection
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        if (isPremium != true) {
          // SNACK BAR
          int duration = isPlaying ? 90000 : Snackbar.LENGTH_INDEFINITE;  // 무재생 무한대기상태
          // 90000 ms is 90 seconds while a stream plays.
          final Snackbar snackbar = Snackbar.make(view, PRO_SNACKBAR_MSG, duration)
              .setActionTextColor(Color.parseColor("#FF0000"))
              .setAction(PRO_SNACKBAR_CONFIRM_MSG, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  Log.d("MainActivity", "액티비티-pro");
                  Intent intent2 = new Intent(getApplicationContext(), ProActivity.class);
                  // Request code 2 comes back through the library branch of onActivityResult.
                  startActivityForResult(intent2, 2);
                  Bundle params = new Bundle();
                  params.putString(FirebaseAnalytics.Param.ITEM_ID, "btn-snackbar-pro");
                  params.putString(FirebaseAnalytics.Param.ITEM_NAME, "btn-snackbar-pro");
                  params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "TapBtn");
                  mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                }
              });
          // SNACK BAR DETAIL
          View sbView = snackbar.getView();
          // The cast requires the snackbar view's parent to give it FrameLayout.LayoutParams.
          // Gravity TOP then pins the bar to the top of that parent.
          FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) sbView.getLayoutParams();
          layoutParams.gravity = Gravity.TOP;
          sbView.setLayoutParams(layoutParams);
          sbView.setBackgroundColor(Color.parseColor("#593fb5"));
          snackbar.show();
          // SNACK BAR END
        }
      }
    });


    kakaoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d("MainActivity", "액티비티-btnKakao");
        // Sending is asynchronous, so the tap is logged right away, before the share succeeds or
        // fails.
        sendKakaoLink();
        Bundle paramsL = new Bundle();
        paramsL.putString(FirebaseAnalytics.Param.ITEM_ID, "btn-kakao");
        paramsL.putString(FirebaseAnalytics.Param.ITEM_NAME, "btn-kakao");
        paramsL.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "TapBtn");
        // [ANALITICS] [ACTION] 카카오 버튼 탭
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, paramsL);
      }
    });

    //공유하기
    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Any exception while building or launching the chooser is logged and swallowed, leaving
        // the screen unchanged.
        try {
          Log.d("MainActivity", "액티비티-btnShare");
          // [ANALITICS]
          Bundle params3 = new Bundle();
          params3.putString(FirebaseAnalytics.Param.ITEM_ID, "btn-share");
          params3.putString(FirebaseAnalytics.Param.ITEM_NAME, "btn-share");
          // (String): 노출 타입 specifies a category for the items in a selection
          params3.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "TapBtn");
          mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params3);
          Intent i = new Intent(Intent.ACTION_SEND);
          String sharedmsg = getResources().getString(R.string.SHARE_CHOOSE_MSG);
          String sharedSubject = getResources().getString(R.string.SHARE_SUBJECT_MSG);
          i.setType("text/plain");
          i.putExtra(Intent.EXTRA_SUBJECT, sharedSubject);
          // The shared text is the store link, not SHARE_URL.
          i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.tormedex.ccmplayer");
          startActivity(Intent.createChooser(i, sharedmsg));
        } catch (Exception e) {
          Log.d("MainActivity", e.toString());
        }
      }
    });

    //공유하기
    shareShortButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Same as the share button above; only the logged item id differs.
        try {
          Log.d("MainActivity", "액티비티-btnShareShort");
          // [ANALITICS]
          Bundle params3 = new Bundle();
          params3.putString(FirebaseAnalytics.Param.ITEM_ID, "btn-share-short");
          params3.putString(FirebaseAnalytics.Param.ITEM_NAME, "btn-share-short");
          // (String): 노출 타입 specifies a category for the items in a selection
          params3.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "TapBtn");
          mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params3);
          Intent i = new Intent(Intent.ACTION_SEND);
          String sharedmsg = getResources().getString(R.string.SHARE_CHOOSE_MSG);
          String sharedSubject = getResources().getString(R.string.SHARE_SUBJECT_MSG);
          i.setType("text/plain");
          i.putExtra(Intent.EXTRA_SUBJECT, sharedSubject);
          i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.tormedex.ccmplayer");
          startActivity(Intent.createChooser(i, sharedmsg));
        } catch (Exception e) {
          Log.d("MainActivity", e.toString());
        }
      }
    });

    //INFO SCREEN
    infoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "btn-info");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "btn-info");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "TapBtn");
        // [ANALITICS] [ACTION] 정보화면 오픈
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        Log.d("test", "액티비티-btnInfo");
        Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
        // The slide animation is applied because overridePendingTransition is called right after
        // starting the activity.
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);  // 전환 Animation설정
      }
    });

    //LIBRARY SCREEN
    libraryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Log.d("test", "액티비티-Library");
        // [AN LIBRARY ACTION]
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "btn-lib");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "btn-lib");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "TapBtn");
        // [ANALITICS] [ACTION] 라이브러리 오픈
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        Intent intent = new Intent(getApplicationContext(), LibraryActivity.class);
        // Request code 0 sends the chosen station back to the library branch of onActivityResult.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);  // 전환 Animation설정
      }
    });

    prevButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Log.d("MainActivity", "액티비티-btnPrev songNum" + songNum);
        songNum--;
        if (songNum < 0) {
          // Wraps from the first station to the last: with 5 stations, index 0 becomes 4.
          songNum = StationData.extraStations.length - 1;
        }
        setCurrentSong(songNum);
        // While stopped, only the shown station changes. The next play tap sends the new radioUrl.
        if (isPlaying) {
          Intent intent = new Intent(getApplicationContext(), MyService.class);
          intent.putExtra("radioUrl", radioUrl);
          intent.putExtra("radioType", radioType);
          startService(intent);
        }
      }
    });

    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Log.d("MainActivity", "액티비티-btnNext songNum" + songNum);
        songNum++;
        // Wraps from the last station to the first: with 5 stations, index 4 becomes 0.
        if (songNum > StationData.extraStations.length - 1) {
          songNum = 0;
        }
        setCurrentSong(songNum);
        if (isPlaying) {
          Intent intent = new Intent(getApplicationContext(), MyService.class);
          intent.putExtra("radioUrl", radioUrl);
          intent.putExtra("radioType", radioType);
          startService(intent);
        }
      }
    });

    openSleepTimerButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        Log.d("test", "액티비티-btnOpenSleepTimer");
        Intent intent = new Intent(getApplicationContext(), SleeptimerActivity.class);
        // Request code 1 routes the chosen time to the timer branch, which forwards it to the
        // service.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);  // 전환 Animation설정
      }
    });


    // APPRATE IMPL
    AppRate.with(this)
        .setLaunchTimes((byte) 3)
        .setInstallDays((byte) 10)
        .setShowLaterButton(true)
        .setOnClickButtonListener(new OnClickButtonListener() {
          @Override
          public void onClickButton(byte b) {
            // The byte identifies which dialog button was tapped. For a value of 1 the logged id
            // is "btn-1".
            Log.d("MainActivity", "AppRate onClickButton = " + b);
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "btn-" + b);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "btn-" + b);
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AppRate");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
          }
        })
        .monitor();
    // Shows the dialog only once the thresholds set above are met: at least 3 launches and 10 days
    // since install.
    AppRate.showRateDialogIfMeetsConditions(this);


    // RETROFIT
    StationService stationService = ApiClient.getInstance().getStationService();
    // The response is only logged. The station tables in StationData keep their built-in rows.
    Call<StationsResponse> getStations = stationService.fetchStations();
    getStations.enqueue(new Callback<StationsResponse>() {
      @Override
      public void onResponse(Call<StationsResponse> call, Response<StationsResponse> response) {
        Log.d("MainActivity", "API: " + response.body());
        // An error status, such as 404, comes with no body.
        if (response.body() != null) {
          Log.d("MainActivity", "API: stations " + response.body().stations.size());
        }
      }

      @Override
      public void onFailure(Call<StationsResponse> call, Throwable t) {
        // Reached on network or parsing failure, not on HTTP error codes, which arrive in
        // onResponse.
        Log.e("MainActivity", "API: " + t.getMessage());
      }
    });
  }

  // Destroy하기
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The receiver stays registered through pause and stop, so broadcasts sent while the screen is
    // hidden still update isPlaying and the icon.
    unregisterBroadcastReceiver();
    Log.d("MainActivity", "액티비티-onDestroy");
  }

  /**
   * Re-registers the receiver and reloads the premium flag each time the screen returns. A running
   * service gets an isUIupdate intent; state that then arrives through the gogo broadcast
   * refreshes isPlaying, sleepTime and the icon.
   */
  protected void onResume() {
    super.onResume();
    registerBroadcastReceiver();
    loadPremiumState();

    // The banner is only ever hidden here; nothing makes it visible again while the activity
    // lives.
    if (isPremium && adView != null) {
      adView.setVisibility(View.GONE);
      Log.d("MainActivity", "onResume mIsPremium so mAdView gone");
    }

    // The check keeps resume from creating a stopped service, since startService would start it.
    if (isServiceRunning()) {
      Intent intent = new Intent(this, MyService.class);
      intent.putExtra("isUIupdate", true);
      startService(intent);
    }
    Log.d("MainActivity", "액티비티-onResume");
  }

}
