/*
 * Plays one station stream at a time in a foreground service and reports state through broadcasts.
 * onCreate makes the notification channel and both players before any command arrives. Each start
 * command does one of three things: answers a UI query, cancels the sleep timer, or starts a timer
 * and/or a new stream. Type "ETC" goes to MediaPlayer, and "HLS" or any other type goes to
 * ExoPlayer. sleepMinutes and isPlaying carry state from one command to the next and back to the
 * UI.
 */
package com.tormedex.ccmplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, Player.Listener {

    /**
     * Used only for type "ETC". It starts playing in onPrepared, not in onStartCommand.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Used for "HLS" and every type other than "ETC". This service listens to it for loading
     * changes.
     */
    private ExoPlayer exoPlayer;
    private DefaultTrackSelector trackSelector;

    /**
     * Static, but it does not outlive the service instance: it is always cancelled before it is
     * replaced or cleared, and when the service is destroyed.
     */
    private static Timer sleepTimer;
    /**
     * The task scheduled on sleepTimer, kept so it can be cleared along with the timer.
     */
    private TimerTask sleepTimerTask;
    /**
     * Both this and radioType are taken from each non-UI command and are null when the command
     * carries no station.
     */
    String radioUrl;
    String radioType;
    int startCount = 0;
    /**
     * -1 until the first start command. After that it holds the last "sleepTime" extra, and a
     * negative value is stored as 0. A command without minutes keeps them while a timer runs.
     */
    int sleepMinutes = -1;

    /**
     * Set true only after a stream source is set up without an exception. Only onDestroy sets it
     * false, so it stays true across timer-only and cancel commands.
     */
    Boolean isPlaying =  false;
    /**
     * appName and backgroundMessage are read from resources in onCreate and become the
     * notification's title and text.
     */
    String appName = "";
    String backgroundMessage = "";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("test", "service onCreate");

        createNotificationChannel();

        // The players must exist before onStartCommand, which uses them without null checks.
        initPlayer();

        appName = getResources().getString(R.string.app_name);
        backgroundMessage = getResources().getString(R.string.background_msg);

    }

    private void initPlayer() {
        //Create a default TrackSelector
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // Adaptive selection picks among a stream's variants using the estimate from the bandwidth
        // meter passed to the builder below.
        trackSelector = new DefaultTrackSelector(this, videoTrackSelectionFactory);

        // Create the player
        exoPlayer = new ExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
        // This service receives the player's events; only onIsLoadingChanged and
        // onPlayerStateChanged do anything, by broadcasting or logging.
        exoPlayer.addListener(this);

        // mediaPlayer is null on the first onCreate, so one is always made here. Its buffering and
        // prepared events come back to this service.
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
        }
    }

    /**
     * Replaces any running timer with a new one for sleepMinutes, so the caller sets sleepMinutes
     * first. Cancelling drops the old task before it can fire.
     */
    private void startSleepTimer() {
        if(sleepTimer != null) {
            Log.d("MyService", "cancel timer");
            sleepTimer.cancel();
            sleepTimer = null;
            sleepTimerTask = null;
        }

        sleepTimer = new Timer();
        sleepTimerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread. The UI is told sleepTime 0 and not playing,
                // then stopSelf leads to onDestroy, which stops and releases both players.
                Log.d("MyService", "Timer ended");

                Intent intent = new Intent("com.tormedex.ccmplayer.broadcastreceiver.gogo");
                intent.putExtra("sleepTime", 0);
                intent.putExtra("isPlaying", false);
                sendBroadcast(intent);
                stopForeground(true);
                stopSelf();
            }
        };

        // Called only with sleepMinutes above 0. The delay is in ms: 30 minutes gives 30 * 60 *
        // 1000 = 1,800,000. The int product stays in range up to 35,791 minutes.
        sleepTimer.schedule(sleepTimerTask, sleepMinutes * 60 * 1000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns null, so clients reach this service only through start intents and
        // broadcasts.
        return null;
    }

    @Override
    public void onDestroy() {
        // The service is no longer used and is being destroyed
        mediaPlayer.stop();
        exoPlayer.setPlayWhenReady(false);
        // Release comes after both players are stopped. onDestroy is the only place that releases
        // them, so they stay usable for every command until then.
        mediaPlayer.release();
        exoPlayer.release();
        isPlaying = false;
        // Cancelling keeps a pending sleep task from running after the service is gone.
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }

        Log.d("test", "service onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes when the system restarts the service after killing it, which the
        // sticky default returned at the end allows. Nothing is replayed then.
        if (intent == null) {
            Log.d("MyService", "intent was null, flags=" + flags);
            return START_NOT_STICKY;
        }

        // A UI query changes nothing and only echoes the current values. Its sleepTime can be -1
        // if no start command has come yet.
        Boolean isUIupdate = intent.getBooleanExtra("isUIupdate",false);
        if(isUIupdate) {
            Log.d("MyService", "isUIupdate == true");
            Intent intent2 = new Intent("com.tormedex.ccmplayer.broadcastreceiver.gogo");
            intent2.putExtra("sleepTime", sleepMinutes);
            intent2.putExtra("isPlaying", isPlaying);
            sendBroadcast(intent2);
            return START_NOT_STICKY;
        }

        // A missing extra reads as 0, which means playback with no new timer. A negative value
        // means cancel the timer only.
        int sleepTime = intent.getIntExtra("sleepTime", 0);
        // Example: a 30-minute timer is running and a station change arrives with 0, so 30 is kept
        // and a later UI query still reports it. With no timer running, 0 is stored.
        if (sleepTime != 0 || sleepTimer == null) {
            sleepMinutes = sleepTime;
        }
        radioUrl = intent.getStringExtra("radioUrl");
        radioType = intent.getStringExtra("radioType");
        Log.d("test", "service onStartCommand radioUrl = " + radioUrl + " sleepTime=" + sleepMinutes);

        // Cancel path: no player is touched, so the current station keeps playing and no
        // notification is posted again.
        if( sleepTime < 0) {
            Log.d("MyService", "sleepTime == -1");
            if(sleepTimer != null) {
                Log.d("MyService", "cancel timer");
                sleepTimer.cancel();
            }

            sleepTimer = null;
            sleepTimerTask = null;
            sleepMinutes = 0;
        } else {

            try {

                // The timer starts before the stream, so it is set even if the stream setup below
                // throws.
                if (sleepTime > 0) {
                    Log.d("MyService", "sleepTime > 0");
                    startSleepTimer();
                }
                // A timer-only command carries no station: the one playing goes on until the timer ends.
                if (radioType == null) return super.onStartCommand(intent, flags, startId);


                // Skipped for the first stream, when MediaPlayer is new and idle. reset puts it
                // back into the idle state that setDataSource needs.
                if(isPlaying) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    exoPlayer.setPlayWhenReady(false);
                }

                // radioType is set here: a command without one returned above.
                if (radioType.equals("HLS")) {
                    Log.d("MyService", "type HLS");
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                            this, Util.getUserAgent(this, "testExoPlayer"), null);
                    Log.d("MyService", "HlsMediaSource");
                    HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(
                            dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(radioUrl)));
                    // prepare with a new source replaces whatever source the player had, and
                    // play-when-ready starts sound once enough has loaded.
                    exoPlayer.prepare(hlsMediaSource);
                    exoPlayer.setPlayWhenReady(true);
                } else if (radioType.equals("ETC")) {
                    Log.d("MyService", "ETC MediaSource");
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(radioUrl);
                    // Playback begins in onPrepared once preparation finishes, not here.
                    mediaPlayer.prepareAsync();
                } else {
                    // Any type other than HLS and ETC, such as PLS in the station table, is opened
                    // as one continuous stream.
                    Log.d("test", "type extractors radioUrl =" + radioUrl);
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                            this, Util.getUserAgent(this, "testExoPlayer"), null);
                    ProgressiveMediaSource progressiveMediaSource = new ProgressiveMediaSource.Factory(
                            dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(radioUrl)));
                    exoPlayer.prepare(progressiveMediaSource);
                    exoPlayer.setPlayWhenReady(true);

                }

                // Skipped when any step above throws, because the catch jumps past it.
                isPlaying = true;

            } catch (Exception e) {
                // Any exception is only logged. The command still posts the notification and
                // returns normally.
                Log.d("MyService", e.toString());
            }


            // Reached by every stream or timer command that did not return early. Reusing id 1 in
            // startForeground updates the one notification instead of adding another.
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The channel id CH_NOTICE must match the one made in createNotificationChannel;
            // tapping the notification opens MainActivity.
            Notification notification = new NotificationCompat.Builder(this, "CH_NOTICE").setContentTitle(appName).setContentText(backgroundMessage).setSmallIcon(R.drawable.ic_playing).setContentIntent(pendingIntent).build();
            startForeground(1, notification);

        }

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        // i is the percentage buffered, from 0 to 100, and is only logged.
        Log.d("MyService", "Buffered " + i);
    }


    @Override public void onTracksChanged(Tracks tracks) {

    }

    @Override public void onTimelineChanged(Timeline timeline, int reason) {

    }

    /**
     * Sends the same PREPARED broadcast as onPrepared, so the receiver gets one signal from either
     * player. It can fire more than once per stream.
     */
    @Override public void onIsLoadingChanged(boolean isLoading) {
        Log.d("MyService", "onLoadingChanged " + isLoading);
        if(isLoading == true) {
            Intent intent = new Intent("com.tormedex.ccmplayer.broadcastreceiver.PREPARED");
            intent.putExtra("PREPARED", 0);
            sendBroadcast(intent);
        }
    }

    @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d("MyService", "onPlayerStateChanged " + playWhenReady + " | " + playbackState);

    }

    @Override public void onRepeatModeChanged(int repeatMode) {

    }

    public void onSeekProcessed() {

    }

    @Override public void onPlayerError(PlaybackException error) {

    }

    @Override public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Log.d("MyService", "onPrepared called");
        // The MediaPlayer path starts sound only here, after prepareAsync has finished.
        mediaPlayer.start();

        Intent intent = new Intent("com.tormedex.ccmplayer.broadcastreceiver.PREPARED");
        intent.putExtra("PREPARED", 0);
        sendBroadcast(intent);
    }



    /**
     * Channels exist only from API 26; on older versions the builder's channel id goes unused.
     * This runs on every onCreate, and making an existing channel again does not add a second one.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "NOTICE";
            String description = "NOTICE";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel("CH_NOTICE", name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }




}
