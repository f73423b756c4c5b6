/*
 * Checks how writes under app-status in the realtime database turn into the app's live flags,
 * station titles and broadcasts. It also checks how a radio update is written under radioupdates
 * and then shown in both the station list and the media session's metadata.
 */
package com.tormedex.ccmplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.media.MediaMetadataCompat;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import player.Station;
import radio.RadioUpdate;
import radio.StationManager;

/** Live flags under app-status and radio updates, through the realtime database. */
public class LiveFlagsTest extends AppTest {

    void write(String path, Object value) {
        // Idling after the write lets listeners posted to the main looper run before the next
        // assertion.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    @Test
    @Config(qualifiers = "ko")
    public void flagsFollowAppStatusWithOneBroadcastPerChild() {
        int[] gogo = {0};
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An array, so the anonymous receiver can change the count.
                gogo[0]++;
            }
        }, new IntentFilter("com.tormedex.ccmplayer.broadcastreceiver.gogo"));
        Station febc = StationManager.getStation("극동방송");
        Station joy = StationManager.getStation("JOY4YOU");
        // With febc-joy4u true the two stations show these default-mode titles; writing false puts
        // their names back.
        febc.setDefaultMode("Song A");
        joy.setDefaultMode("Song B");
        write("app-status/febc-joy4u", true);
        assertTrue(app().isFJLive());
        assertEquals("Song A", febc.getTitle());
        write("app-status/febc-joy4u", false);
        assertFalse(app().isFJLive());
        assertEquals("극동방송", febc.getTitle());
        assertEquals("JOY4YOU", joy.getTitle());
        write("app-status/saycast-update", false);
        assertFalse(app().isSCLive());
        write("app-status/other", "x");
        // Four writes give four broadcasts: one per changed child, the unknown "other" child
        // included.
        assertEquals(4, gogo[0]);
    }

    @Test
    public void radioUpdateIsWrittenAndShownWhileSaycastIsOff() throws Exception {
        idle();
        String mediaId = app().getMCurrentMediaId();
        // In English the current media id starts as the name of the first PLS station.
        assertEquals("CBN Southern Gospel", mediaId);
        write("app-status/saycast-update", false);
        app().updateFBRadioupdate("Song A");
        idle();

        List<RadioUpdate> updates = new ArrayList<>();
        // No idle follows the registration: the child already written reaches onChildAdded while
        // the listener is added, so updates is filled by the next line.
        FirebaseDatabase.getInstance().getReference("radioupdates").addChildEventListener(new ChildEventListener() {
            public void onChildAdded(DataSnapshot snapshot, String previous) {
                assertEquals(mediaId, snapshot.getKey());
                updates.add((RadioUpdate) snapshot.getValue());
            }

            public void onChildChanged(DataSnapshot snapshot, String previous) {
            }

            public void onChildRemoved(DataSnapshot snapshot) {
            }

            public void onChildMoved(DataSnapshot snapshot, String previous) {
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        assertEquals("Song A", updates.get(0).title);
        assertEquals(mediaId, updates.get(0).mediaId);
        assertEquals("Song A", StationManager.getStation(mediaId).getTitle());
        MediaMetadataCompat metadata = (MediaMetadataCompat) get(MusicService.class, musicService(), "currentMetadata");
        assertEquals("Song A", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        // StationManager is reached through static calls, so the title is put back here to keep
        // later tests from seeing Song A.
        StationManager.setDefaultMode(mediaId);
        assertEquals(mediaId, StationManager.getStation(mediaId).getTitle());
    }
}
