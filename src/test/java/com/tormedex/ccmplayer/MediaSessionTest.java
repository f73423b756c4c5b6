/*
 * Drives playback through the media controller that MyApplication's media browser connects to,
 * then checks the result inside MusicService. It reads the state and metadata the service last set
 * and reads its queue by reflection. Stream timing comes from ShadowMediaPlayer's preparation
 * delays, which the main looper's clock moves forward. The checks cover restoring the saved
 * station, wrapping, the foreground notification, headset presses, queue removal, pausing while
 * buffering, a change of locale and the sleep timer.
 */
package com.tormedex.ccmplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat.QueueItem;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import radio.StationManager;

/** Playback through the media session that MyApplication connects to. */
public class MediaSessionTest extends AppTest {

    @Before
    public void streamsPlayFromThisMachine() {
        for (String[] row : StationData.stations) {
            // MediaInfo(1000, 0) gives a 1000 ms stream that prepares with no delay, so a play
            // reaches PLAYING once the looper idles.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(row[1]), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    MediaControllerCompat controller() {
        idle();
        // Idling first lets the media browser's connection finish, so the controller exists.
        return app().mMediaBrowserHelper.getMediaController();
    }

    int state() {
        idle();
        return controller().getPlaybackState().getState();
    }

    /** The session's metadata, as MusicService last set it. */
    String title() throws Exception {
        idle();
        // Read straight from the service's private field, not through the controller.
        MediaMetadataCompat metadata = (MediaMetadataCompat) get(MusicService.class, musicService(), "currentMetadata");
        return metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    }

    @SuppressWarnings("unchecked")
    List<QueueItem> queue() throws Exception {
        Object callback = get(MusicService.class, musicService(), "callback");
        // The queue lives in the service's callback object and is read from its private field.
        return (List<QueueItem>) get(callback.getClass(), callback, "queue");
    }

    @Test
    public void savedStationOnePastTheEndIsRestoredAsTheFirst() throws Exception {
        // 8 is one past index 7 of the eight English stations; the service falls back to index 0
        // and saves that.
        pref().edit().putInt("songNum", 8).commit();
        controller();
        assertEquals(8, queue().size());
        assertEquals("CBN Southern Gospel", title());
        assertEquals(0, pref().getInt("songNum", -1));
    }

    @Test
    public void mediaCallsDrivePlaybackAndTheForegroundNotification() throws Exception {
        controller();
        app().mediaPlayFromSongNum(2);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals("CBN Praise", title());
        assertEquals(2, pref().getInt("songNum", -1));
        ShadowService service = shadowOf(musicService());
        // Playing puts the service in the foreground with its notification.
        assertEquals(412, service.getLastForegroundNotificationId());
        assertFalse(service.isForegroundStopped());

        app().mediaPause();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        // Pause leaves the foreground but keeps the notification; the stop further down removes
        // it.
        assertTrue(service.isForegroundStopped());
        assertFalse(service.getNotificationShouldRemoved());

        app().mediaPlayFromSongNum(7);
        // From index 7, next wraps to 0, and prev then wraps back to 7.
        app().mediaNext();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals("CBN Southern Gospel", title());
        app().mediaPrev();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals("CBN Country Christmas", title());

        app().mediaStop();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        assertTrue(service.isForegroundStopped());
        assertTrue(service.getNotificationShouldRemoved());
    }

    /** A headset's one press, as the system delivers it: key down, then key up. */
    void pressHeadset() {
        // Each call goes through controller(), which idles, so the down is handled before the up
        // is sent.
        controller().dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        controller().dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
    }

    @Test
    public void aHeadsetPressTogglesPlaybackOnce() {
        controller();
        app().mediaPlayFromSongNum(2);
        pressHeadset();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        // Moving the clock a second checks that no delayed task acts on the same press again.
        advance(Duration.ofSeconds(1));
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        pressHeadset();
        advance(Duration.ofSeconds(1));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
    }

    @Test
    public void aControllerRemovesAQueueItemByItsMediaId() throws Exception {
        controller();
        String first = queue().get(0).getDescription().getMediaId();
        controller().removeQueueItem(new MediaDescriptionCompat.Builder().setMediaId(first).build());
        idle();
        assertEquals(7, queue().size());
        assertEquals(StationData.plsStations[1][0], queue().get(0).getDescription().getMediaId());
    }

    @Test
    public void aPauseWhileBufferingHoldsUntilTheNextPlay() {
        // Stations 3 and 4 take 500 ms to prepare, so a play stays BUFFERING until the clock
        // moves.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StationData.plsStations[3][1]), new ShadowMediaPlayer.MediaInfo(1000, 500));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StationData.plsStations[4][1]), new ShadowMediaPlayer.MediaInfo(1000, 500));
        controller();
        app().mediaPlayFromSongNum(3);
        app().mediaPause();
        app().mediaPlay();
        assertEquals(PlaybackStateCompat.STATE_BUFFERING, state());
        advance(Duration.ofSeconds(1));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());

        app().mediaNext();
        app().mediaPause();
        advance(Duration.ofSeconds(1));
        // A pause made while buffering holds: when preparing ends the stream stays paused, and the
        // next play starts it at once.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        app().mediaPlay();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
    }

    @Test
    @Config(qualifiers = "ko")
    public void queuedStationsAreFoundAfterTheLanguageChanges() throws Exception {
        controller();
        // The queue was built in Korean; after the default locale changes, index 0 is still found,
        // with its Korean title.
        Locale.setDefault(Locale.ENGLISH);
        app().mediaPlayFromSongNum(0);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals("예수찬양", title());
        assertEquals(8, StationManager.getMyStationKeys().size());
    }

    @Test
    public void sleepTimerStopsAfterItsMinutesAndZeroCancels() throws Exception {
        controller();
        app().mediaPlayFromSongNum(1);
        app().setSleepTimer(1);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        TimerTask task = (TimerTask) get(MusicService.class, musicService(), "sleepTimerTask");
        // One minute is 60 000 ms; the lower bound of 50 000 leaves room for the time already
        // spent.
        long delay = task.scheduledExecutionTime() - System.currentTimeMillis();
        assertTrue("delay " + delay, delay > 50_000 && delay <= 60_000);

        ((Timer) get(MusicService.class, null, "sleepTimer")).cancel();
        // The static Timer was cancelled first so its thread cannot fire too; running the task
        // here gives the stop at once.
        task.run();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        assertEquals(0, app().getSleepTime());

        app().setSleepTimer(1);
        app().setSleepTimer(0);
        idle();
        // Setting 0 after 1 cancels the timer and leaves the static field null.
        assertNull(get(MusicService.class, null, "sleepTimer"));
    }
}
