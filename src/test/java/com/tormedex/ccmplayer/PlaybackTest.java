/*
 * Tests playback on Robolectric from the play button to MyService, which player each kind of
 * station uses, stopping, and the sleep timer. The fields activity and service are shared by every
 * helper, so play() must run first, directly or through playEtcStation or playFromLocalServer,
 * before mediaPlayer(), exoPlayer(), stop() or chooseTimer() can work. Streamed stations are
 * pointed at a local HttpServer by rewriting the URL held in a StationData row, and the row is put
 * back afterwards. For the sleep timer, each result of SleeptimerActivity goes back to
 * MainActivity, and from there to the running service as a further start command.
 */
package com.tormedex.ccmplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/** Play and stop through MyService, and the sleep timer. */
public class PlaybackTest extends AppTest {
    /**
     * Set by play(); null until a test calls it, and replaced each time play() runs.
     */
    MainActivity activity;
    /**
     * Built by play() from the intent MainActivity sent, so the service only exists after the play
     * click.
     */
    ServiceController<MyService> service;

    /** Launches the main screen and presses play; the test runs the command as the system would. */
    void play() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btnPlay).performClick();
        // The loading bar must already show right after the click, before any service exists; the
        // foreground test checks it is GONE again once playback has started.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_bar).getVisibility());
        // Start id 1 is the first start; chooseTimer sends later commands to this same service
        // with start id 2.
        service = Robolectric.buildService(MyService.class, nextMyServiceIntent()).create().startCommand(0, 1);
        idle();
    }

    MediaPlayer mediaPlayer() throws Exception {
        return (MediaPlayer) get(MyService.class, service.get(), "mediaPlayer");
    }

    ExoPlayer exoPlayer() throws Exception {
        return (ExoPlayer) get(MyService.class, service.get(), "exoPlayer");
    }

    int playIcon() {
        // Returns the resource id the button's drawable was created from, so tests can compare it
        // with R.drawable.play or R.drawable.pause.
        return shadowOf(((ImageButton) activity.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId();
    }

    void playEtcStation() {
        // Registers station 0's URL with ShadowMediaPlayer as a 1000 ms stream with a preparation
        // delay of 0, so the shadow player knows this data source when the service sets it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StationData.stations[0][1]), new ShadowMediaPlayer.MediaInfo(1000, 0));
        play();
    }

    @Test
    @Config(qualifiers = "ko")
    public void etcStationPlaysThroughMediaPlayerInTheForeground() throws Exception {
        playEtcStation();
        // STARTED, together with the data source check below, shows that station 0 is played by
        // MediaPlayer and not by ExoPlayer.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer()).getState());
        assertEquals(DataSource.toDataSource(StationData.stations[0][1]), shadowOf(mediaPlayer()).getDataSource());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_bar).getVisibility());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("CH_NOTICE", notification.getChannelId());
        assertEquals(R.drawable.pause, playIcon());
    }

    /** Serves one live HLS playlist at every path and records the paths asked for. */
    List<String> servePlaylist(String[] row, String path) throws Exception {
        // The handler runs on the server's own thread while the test thread polls, which is why
        // the list is a CopyOnWriteArrayList.
        List<String> requests = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free loopback port, which is read back when the row's
        // URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // Every path gets this same playlist of one 10-second segment with no end tag, so even
            // the request for seg0.ts receives playlist text; the tests only check which paths
            // were asked for.
            byte[] body = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10.0,\nseg0.ts\n"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // This changes the shared StationData row, so the caller must restore it.
        row[1] = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        return requests;
    }

    List<String> playFromLocalServer(String[] row, String path, String expectedRequest) throws Exception {
        // Kept so the finally block can restore the row even when an assertion fails; otherwise
        // later tests would point at this server.
        String original = row[1];
        List<String> requests = servePlaylist(row, path);
        try {
            play();
            // Each round moves simulated time on by 50 ms and sleeps 20 ms of real time so the
            // server thread can answer; after 200 rounds (at least 4 s of real sleeping) the loop
            // gives up, and the assertions report the paths that were seen.
            for (int i = 0; i < 200 && !requests.contains(expectedRequest); i++) {
                advance(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            // One more simulated second lets the player act on what it fetched before
            // playWhenReady is checked.
            advance(Duration.ofSeconds(1));
            assertTrue(exoPlayer().getPlayWhenReady());
            return requests;
        } finally {
            row[1] = original;
        }
    }

    @Test
    @Config(qualifiers = "ko")
    public void hlsStationFollowsItsPlaylist() throws Exception {
        // Stored as songNum before play(), to match row index 4, whose URL is rewritten below.
        pref().edit().putInt("songNum", 4).commit();
        // The loop waits for /seg0.ts, which is asked for only after the playlist has been read
        // and its segment followed.
        List<String> requests = playFromLocalServer(StationData.stations[4], "/live.m3u8", "/seg0.ts");
        assertTrue(requests.toString(), requests.contains("/live.m3u8"));
        assertTrue(requests.toString(), requests.contains("/seg0.ts"));
    }

    @Test
    public void plsStationIsLoadedAsOneProgressiveStream() throws Exception {
        // Here the awaited request is the stream path itself; since seg0.ts is never requested,
        // the server's playlist body was not followed as HLS.
        List<String> requests = playFromLocalServer(StationData.plsStations[0], "/southern-gospel", "/southern-gospel");
        assertTrue(requests.toString(), requests.contains("/southern-gospel"));
        assertFalse(requests.toString(), requests.contains("/seg0.ts"));
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose text as a plain
     * string equals text; it returns null when nothing matches, which premiumUserGetsNoSnackbar
     * relies on.
     */
    View findText(View view, CharSequence text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void stop() throws Exception {
        // A second click on the play button stops playback. Robolectric only records the
        // activity's stopService call, so the test checks that call and then destroys the service
        // itself.
        activity.findViewById(R.id.btnPlay).performClick();
        assertEquals(MyService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        idle();
    }

    @Test
    @Config(qualifiers = "ko")
    public void stopEndsPlaybackAndOffersProAtTheTop() throws Exception {
        playEtcStation();
        stop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer()).getState());
        assertFalse(exoPlayer().getPlayWhenReady());
        assertEquals(R.drawable.play, playIcon());
        // No interstitial is shown on stop, because none was loaded in the test.
        assertTrue(logged("MainActivity", "The interstitial wasn't loaded yet or premium"));

        View root = activity.getWindow().getDecorView();
        View message = findText(root, activity.getString(R.string.PRO_SNACKBAR_MSG));
        // Two levels up from the message text is the snackbar's bar, whose FrameLayout params
        // carry its gravity.
        View bar = (View) message.getParent().getParent();
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) bar.getLayoutParams()).gravity);
        // Clicking the snackbar's confirm text must open ProActivity for a result.
        findText(root, activity.getString(R.string.PRO_SNACKBAR_CONFIRM_MSG)).performClick();
        ShadowActivity.IntentForResult pro = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ProActivity.class.getName(), pro.intent.getComponent().getClassName());
        assertEquals(2, pro.requestCode);
    }

    @Test
    @Config(qualifiers = "ko")
    public void premiumUserGetsNoSnackbar() throws Exception {
        pref().edit().putBoolean("premium", true).commit();
        playEtcStation();
        stop();
        assertNull(findText(activity.getWindow().getDecorView(), activity.getString(R.string.PRO_SNACKBAR_MSG)));
        // The premium flag also hides the ad view, not only the snackbar.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    /** Picks a row of the sleep timer and hands the resulting command to the running service. */
    void chooseTimer(int row) {
        activity.findViewById(R.id.btnOpenSleepTimer).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        SleeptimerActivity timer = Robolectric.buildActivity(SleeptimerActivity.class, opened.intent).setup().get();
        ListView list = timer.findViewById(R.id.listviewTimes);
        // Position and id are both row. The test below treats row 0 as cancel and row 1 as a
        // ten-minute timer.
        list.performItemClick(list.getChildAt(row), row, row);
        // Robolectric does not return the picker's result on its own, so it is handed to
        // MainActivity by hand, and MainActivity then sends MyService the command fetched next.
        shadowOf(activity).receiveResult(opened.intent, shadowOf(timer).getResultCode(), shadowOf(timer).getResultIntent());
        Intent command = nextMyServiceIntent();
        // Start id 2 goes to the service that play() created, so its state, including the current
        // player, is kept.
        service.withIntent(command).startCommand(0, 2);
        idle();
    }

    @Test
    @Config(qualifiers = "ko")
    public void sleepTimerStopsAfterTheChosenMinutesAndCancelKeepsPlaying() throws Exception {
        playEtcStation();
        chooseTimer(1);
        TimerTask task = (TimerTask) get(MyService.class, service.get(), "sleepTimerTask");
        long delay = task.scheduledExecutionTime() - System.currentTimeMillis();
        // Row 1 schedules the task about 600000 ms (10 minutes) ahead. The lower bound of 590000
        // allows up to 10 s of time passing between scheduling and this check.
        assertTrue("delay " + delay, delay > 590_000 && delay <= 600_000);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer()).getState());

        chooseTimer(0);
        // sleepTimer is read with no instance, as a static field, and is null once row 0 has
        // cancelled the timer.
        assertNull(get(MyService.class, null, "sleepTimer"));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer()).getState());

        chooseTimer(1);
        task = (TimerTask) get(MyService.class, service.get(), "sleepTimerTask");
        ((Timer) get(MyService.class, null, "sleepTimer")).cancel();
        task.run();
        idle();
        // After the timer fires, the activity shows no sleep time and is not playing, and the
        // service has stopped itself.
        assertEquals(0, activity.sleepTime);
        assertFalse(activity.isPlaying);
        assertEquals(R.drawable.play, playIcon());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
