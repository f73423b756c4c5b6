/*
 * Launches MainActivity through Robolectric in English or Korean and checks what the screen shows
 * and what it sends. The checks cover the station title, which buttons are visible, the saved
 * songNum and the commands sent to MyService. They also cover the station list fetched from the
 * shared assets host, the pick made in LibraryActivity and handed back as an activity result, the
 * redraw when MyService is already running, and the share intents.
 */
package com.tormedex.ccmplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

/** The main screen: stations, previous and next, library, status sync and share buttons. */
public class MainScreenTest extends AppTest {

    /**
     * setup runs create, start and resume, so the screen is fully shown and its start-up calls
     * have been made.
     */
    MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.songTitle)).getText().toString();
    }

    int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void englishStartShowsFirstPlsStationAndLogsRemoteList() throws Exception {
        MainActivity activity = launch();
        // With no songNum saved, English opens on the first PLS station, index 0.
        assertEquals("CBN Southern Gospel", title(activity));
        assertEquals(View.GONE, visibility(activity, R.id.btnKakao));
        assertEquals(View.GONE, visibility(activity, R.id.btnShareShort));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btnShare));
        assertEquals(8, StationData.extraStations.length);
        // The list is fetched from the assets host on another thread; its three rows give
        // "stations 3".
        assertEquals("API: stations 3", awaitLog("MainActivity", "API: stations"));
        assertTrue(logged("MainActivity", "mFirebaseRemoteConfig.fetch before fetch value = 찬양 듣기"));
        assertTrue(logged("MainActivity", "mFirebaseRemoteConfig.fetch after fetch value = 찬양 듣기"));
    }

    @Test
    public void aStationListTheHostLacksIsLoggedWithoutACrash() throws Exception {
        Path list = assetsRoot.resolve("css/ccm24.stations.json");
        // Moving the file leaves the host without the list; finally moves it back, because later
        // tests share the static host.
        Path aside = Files.move(list, list.resolveSibling("aside.json"));
        try {
            launch();
            // A missing list is logged as null instead of a count, and the screen does not crash.
            assertEquals("API: null", awaitLog("MainActivity", "API: "));
            assertFalse(logged("MainActivity", "API: stations"));
        } finally {
            Files.move(aside, list);
        }
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanStartShowsKakaoAndSavedStation() {
        // commit writes at once, unlike apply, so the index is saved before the activity reads it;
        // index 4 of the Korean list is shown.
        pref().edit().putInt("songNum", 4).commit();
        MainActivity activity = launch();
        assertEquals("극동방송", title(activity));
        // Korean has 16 stations against 8 in English, and the share buttons swap.
        assertEquals(16, StationData.extraStations.length);
        assertEquals(View.VISIBLE, visibility(activity, R.id.btnKakao));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btnShareShort));
        assertEquals(View.GONE, visibility(activity, R.id.btnShare));
    }

    @Test
    public void prevAndNextWrapAndRestartOnlyWhilePlaying() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btnPrev).performClick();
        // Prev from index 0 wraps to the last index, 7 of 8, and saves it.
        assertEquals("CBN Country Christmas", title(activity));
        assertEquals(7, pref().getInt("songNum", -1));
        // While not playing, changing station sends no command to MyService.
        assertNull(nextMyServiceIntent());

        activity.findViewById(R.id.btnPlay).performClick();
        // Consumes the play command, so the next read sees only the restart.
        nextMyServiceIntent();
        activity.findViewById(R.id.btnNext).performClick();
        // Next from 7 wraps to 0; while playing, the new station's URL and type are sent again.
        assertEquals("CBN Southern Gospel", title(activity));
        assertEquals(0, pref().getInt("songNum", -1));
        Intent restart = nextMyServiceIntent();
        assertEquals(StationData.plsStations[0][1], restart.getStringExtra("radioUrl"));
        assertEquals("PLS", restart.getStringExtra("radioType"));
    }

    @Test
    @Config(qualifiers = "ko")
    public void libraryPickSwitchesStationAndPlays() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btnOpenLibrary).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, opened.intent).setup().get();
        ListView list = library.findViewById(R.id.listviewStations);
        assertEquals(16, list.getAdapter().getCount());
        // Clicking row 3 sets the result and finishes Library.
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertTrue(library.isFinishing());
        // Robolectric does not return the result by itself, so it is handed to Main by hand.
        shadowOf(activity).receiveResult(opened.intent, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());

        assertEquals("은혜의강가", title(activity));
        assertEquals(3, pref().getInt("songNum", -1));
        Intent play = nextMyServiceIntent();
        // A pick from the library also starts playback, and the pause icon is shown.
        assertEquals(StationData.stations[3][1], play.getStringExtra("radioUrl"));
        assertEquals("ETC", play.getStringExtra("radioType"));
        assertEquals(R.drawable.pause, shadowOf(((android.widget.ImageButton) activity.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void libraryBackChangesNothing() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btnOpenLibrary).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, opened.intent).setup().get();
        assertEquals(8, ((ListView) library.findViewById(R.id.listviewStations)).getAdapter().getCount());
        // Back sets no pick, so Main keeps its station and sends nothing.
        library.onBackPressed();
        shadowOf(activity).receiveResult(opened.intent, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());
        assertEquals("CBN Southern Gospel", title(activity));
        assertNull(nextMyServiceIntent());
    }

    @Test
    public void resumeWithServiceRunningRedrawsPlayIcon() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new android.content.ComponentName(app(), MyService.class);
        // Listing MyService as running makes Main send it a command with isUIupdate when it
        // launches.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        MainActivity activity = launch();
        Intent query = nextMyServiceIntent();
        assertTrue(query.getBooleanExtra("isUIupdate", false));

        // Creating the service with that command and idling lets its answer reach Main: not
        // playing, the play icon, and a sleep time of -1.
        MyService service = Robolectric.buildService(MyService.class, query).create().startCommand(0, 1).get();
        idle();
        assertFalse(activity.isPlaying);
        assertEquals(R.drawable.play, shadowOf(((android.widget.ImageButton) activity.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId());
        assertEquals(-1, activity.sleepTime);
    }

    @Test
    public void shareButtonsSendTheStoreLink() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Both share buttons send the same store link, and each logs its own analytics id.
        assertEquals("https://play.google.com/store/apps/details?id=com.tormedex.ccmplayer", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(FirebaseAnalytics.getInstance(app()).loggedEvents.contains("select_content/btn-share"));

        activity.findViewById(R.id.btnShareShort).performClick();
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.tormedex.ccmplayer", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(FirebaseAnalytics.getInstance(app()).loggedEvents.contains("select_content/btn-share-short"));
    }
}
