/*
 * Runs the media session and browser service that plays a queue of items through a PlayerAdapter,
 * keeps the session and a notification in line with playback, and runs a sleep timer. Controllers
 * send commands to MediaCallback. It keeps the queue and the selected index, builds the selected
 * item's metadata from MusicLibrary in onPrepare, and asks the adapter to play it. The adapter
 * reports state changes back to PlaybackCallback. That callback puts the service in the foreground
 * while playing, takes it out while paused, and stops it when playback stops. It also loads the
 * cover image so the metadata and the notification can be refreshed. Both callbacks share the
 * current media id through the application object. Custom actions select a queue index, refresh
 * song info or set the sleep timer.
 */
package com.tormedex.ccmplayer;

import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.MediaSessionCompat.QueueItem;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import player.MediaNotificationManager;
import player.MediaPlayerAdapter;
import player.MusicLibrary;
import player.PlaybackInfoListener;
import player.PlayerAdapter;
import player.Station;

/**
 * The service which hosts the MediaBrowser and MediaSession and drives playback of the queue.
 */
public class MusicService extends MediaBrowserServiceCompat {

    private static final String TAG = "MusicService";
    /**
     * Static, so it outlives a single service instance. startSleepTimer cancels any earlier timer,
     * so at most one timer from this code is scheduled at a time.
     */
    private static Timer sleepTimer;
    /**
     * Only written to the log.
     */
    int resId =0;
    /**
     * Sleep duration in minutes, taken from the "sleepTime" extra. Zero means no timer.
     */
    int sleepTime = 0;
    private PlayerAdapter playbackAdapter;
    private MediaNotificationManager notificationManager;
    private MediaSessionCompat mediaSession;
    private TimerTask sleepTimerTask;
    private MyApplication app;
    /**
     * Records that startForegroundService has already been called. stopPlayback resets it, so the
     * next PLAYING state starts the service again.
     */
    private boolean isForeground;
    /**
     * Metadata of the selected queue item. Null means the next onPlay must run onPrepare first, so
     * setting it to null forces the item to be chosen again.
     */
    private MediaMetadataCompat currentMetadata;
    private MediaCallback callback;

    private void startSleepTimer(){

        Log.d(TAG, "setTimer start");

        // The previous timer is cancelled first, so a new duration replaces the old timer instead
        // of adding a second one.
        if (sleepTimer != null) {
            Log.d(TAG, "cancel timer and new timer start");
            sleepTimer.cancel();
            sleepTimer = null;
            sleepTimerTask = null;
        }

        // The delay is counted from now. For example, sleepTime 30 gives 30 × 60 × 1000 =
        // 1,800,000 ms.
        sleepTimer = new Timer();

        sleepTimerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "Timer ended 1");
                // This runs on the Timer's own thread, not the main thread. It clears the stored
                // sleep time on the application and then stops playback through it.
                app.setSleepTime(0);
                app.mediaStop();
            }
        };

        //타이머 종료시간 설정하기
        sleepTimer.schedule(sleepTimerTask, sleepTime * 60 * 1000);

    };


    /**
     * Initialize the media session, services, and retrieve the settings from the preferences.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The cast requires the application class to be MyApplication.
        app = (MyApplication) this.getApplication();

        mediaSession = new MediaSessionCompat(this, "MusicService");

        // MediaCallback has methods that handle callbacks from a media controller
        callback = new MediaCallback();
        // Every controller command reaches the MediaCallback instance created just above.
        mediaSession.setCallback(callback);

        // Enable queue command callbacks
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);

        // Set the session's token so that client activities can communicate with it.
        setSessionToken(mediaSession.getSessionToken());

        notificationManager = new MediaNotificationManager(this);


        PlaybackCallback playbackCallback = new PlaybackCallback();
        // The adapter reports each state change to playbackCallback, which drives the notification
        // and foreground state.
        playbackAdapter = new MediaPlayerAdapter(this, playbackCallback);

        Log.d(
                TAG, "onCreate: MusicService creating MediaSession, and MediaNotificationManager");
    }

    /**
     * Service lifecycle method invoked when the service is no longer in use and is being removed.
     */
    @Override
    public void onDestroy() {
        // The notification is removed and playback stopped before the session is released last.
        notificationManager.onDestroy();
        playbackAdapter.stop();

        mediaSession.release();
        Log.d(TAG, "onDestroy: MediaPlayerAdapter stopped, and MediaSession released");
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the task away stops the service even while something is playing.
        this.stopSelf();
    }

    /**
     * This is the main entry point of the player.
     *
     * <p>The system will call this method to get the root of your media hierarchy.
     *
     * @return the root of the media content tree.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    @Nullable
    @Override
    public BrowserRoot onGetRoot(
            @NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root with no extras. The client's package and uid are not
        // checked.
        BrowserRoot result = new BrowserRoot(MusicLibrary.getRoot(), null);
        return result;
    }

    /**
     * This method is used by the app's MediaBrowser to retrieve specific media information.
     *
     * <p>The parentMediaId is used to specify which content is needed by the {@link MediaBrowserCompat}.
     *
     * <p>The result, which will contain one or more {@link MediaBrowserCompat.MediaItem}s, is returned via
     * the result parameter. If there is no data to return, pass an empty list.
     *
     * <p>Callers are notified using {@link MediaBrowserCompat}.SubscriptionCallback, which is
     * wired up by {@link MediaBrowserCompat}.subscribe.
     *
     * @param parentMediaId The unique identifier of the {@link MediaBrowserCompat.MediaItem} which was
     *                      previously added to the {@link MediaBrowserCompat}.
     * @param result        The Result to send the list of children to.
     */
    @Override
    public void onLoadChildren(
            @NonNull String parentMediaId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // parentMediaId is not read, so every parent returns the same full list from MusicLibrary.
        List<MediaBrowserCompat.MediaItem> mediaItems = MusicLibrary.getMediaItems();
        result.sendResult(mediaItems);
    }

    /**
     * Callback to connect a media controller with the media session.
     */
    public class MediaCallback extends MediaSessionCompat.Callback {
        /**
         * The queue is built by onAddQueueItem and onRemoveQueueItem. queueIndex points into it,
         * and -1 means nothing is selected.
         */
        private final List<QueueItem> queue = new ArrayList<>();
        private int queueIndex = -1;

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            // The description's hashCode serves as the queue item id.
            queue.add(new QueueItem(description, description.hashCode()));
            // The first item added selects index 0. Later additions keep the current selection.
            queueIndex = (queueIndex == -1) ? 0 : queueIndex;
            mediaSession.setQueue(queue);
        }

        @Override
        public void onCustomAction(@NonNull String action, Bundle extras) {
            if (action.equals("setQueueIndex")) {
                Log.d(TAG, "service onCustomAction setQueueIndex");
                // This selects the item without playing it. A missing key gives 0. Clearing the
                // metadata makes the next onPlay prepare the new item.
                this.queueIndex = extras.getInt("songNum");
                currentMetadata = null;
            } else if (action.equals("notifySongInfo")) {
                String sTitle = extras.getString("songTitle");
                Log.d(TAG, "service onCustomAction notifySongInfo sTitle=" + sTitle);
                // The adapter answers by calling onStationChange, which rebuilds the metadata and
                // image for the current media id.
                playbackAdapter.notifyStationChange();
            } else {
                // Any other action name is treated as a sleep-timer request. A missing "sleepTime"
                // key gives -1, which cancels the timer.
                sleepTime = extras.getInt("sleepTime", -1);

                Log.d(TAG, "service onCustomAction timer resId = "+ resId + " sleepTime="+sleepTime);

                // Zero or a negative value cancels any running timer and resets the stored sleep
                // time to 0, both here and on the application.
                if (sleepTime <= 0) {
                    Log.d(TAG, "resId=0 sleepTime <= 0");
                    if (sleepTimer != null){
                        Log.d(TAG, "cancel timer");
                        sleepTimer.cancel();
                    }
                    sleepTimer = null;
                    sleepTimerTask = null;
                    sleepTime = 0;
                    app.setSleepTime(0);
                } else {
                    Log.d(TAG, "resId=0 sleepTime > 0");
                    startSleepTimer();
                }
            }
        }

        @Override
        public void onFastForward() {
            Log.d(TAG, "onFastForward!!");
            super.onFastForward();
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            Log.d(TAG, "onMediaButtonEvent:" + playbackAdapter.isPlaying());
            // Any media button toggles between pause and play once, on its key down, before the
            // default handling runs. The default would toggle the play/pause and headset keys a
            // second time, so those are handled here alone.
            KeyEvent keyEvent = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Key-up events and intents without a key event go straight to the default handling,
            // so one press toggles only once.
            if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return super.onMediaButtonEvent(mediaButtonEvent);
            }
            if (playbackAdapter.isPlaying()) {
                onPause();
            } else {
                onPlay();
            }
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
                return true;
            }

            return super.onMediaButtonEvent(mediaButtonEvent);
        }

        @Override
        public void onPlay() {
            // With an empty queue, play requests are ignored.
            if (!hasQueueItems()) {
                return;
            }
            // onPrepare fills currentMetadata from queueIndex when nothing is prepared yet.
            if (currentMetadata == null) {
                onPrepare();
            }
            playbackAdapter.playFromMedia(currentMetadata);
            Log.d(TAG, "MediaSessionCallback onPlayFromMediaId: MediaSession active");
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // The mediaId argument is not read. The item comes from the "songNum" extra, and a
            // missing key gives index 0.
            this.queueIndex = extras.getInt("songNum");
            currentMetadata = null;
            onPlay();
        }

        @Override
        public void onPrepare() {
            // Returns when nothing is selected or the queue is empty.
            if ((queueIndex < 0) || (queue.isEmpty())) {
                return;
            }
            // An index past the end wraps to the first item. For example, index 5 in a queue of 3
            // becomes 0.
            if (queueIndex >= queue.size()) {
                queueIndex = 0;
            }
            Log.d(TAG, "MediaSessionCallback onPrepare mQueueIndex=" + this.queueIndex);
            String mediaId = queue.get(this.queueIndex).getDescription().getMediaId();
            // Stored on the application so that PlaybackCallback can look up the station for the
            // notification and the cover image.
            app.setMCurrentMediaId(mediaId);
            currentMetadata = MusicLibrary.getMetadata(MusicService.this, mediaId, null);
            mediaSession.setMetadata(currentMetadata);

            if (!mediaSession.isActive()) {
                mediaSession.setActive(true);
            }

            //SONGNUM保存
            SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
            // The selected index is saved under "songNum" in the "pref" file. commit writes it
            // synchronously.
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("songNum",queueIndex);
            editor.commit();
        }

        @Override
        public void onRemoveQueueItem(MediaDescriptionCompat description) {
            // A controller's description is a new object, so the item is found by its media id.
            for (QueueItem item : queue) {
                // Only the first item with a matching media id is removed, and the loop stops
                // right away.
                if (item.getDescription().getMediaId().equals(description.getMediaId())) {
                    queue.remove(item);
                    break;
                }
            }
            // When items remain, the index is kept even if it now points past the end. onPrepare
            // wraps it to 0 later.
            queueIndex = (queue.isEmpty()) ? -1 : queueIndex;
            mediaSession.setQueue(queue);
        }

        @Override
        public void onSkipToNext() {
            if (!hasQueueItems()) {
                return;
            }
            // Advances and wraps around. For example, index 2 in a queue of 3 gives 3 % 3 = 0.
            queueIndex = (++queueIndex % queue.size());
            currentMetadata = null;
            onPlay();
        }

        @Override
        public void onSkipToPrevious() {
            if (!hasQueueItems()) {
                return;
            }
            // Stepping back from 0 wraps to the last item. For example, a queue of 3 gives index
            // 2.
            queueIndex = queueIndex > 0 ? queueIndex - 1 : queue.size() - 1;
            currentMetadata = null;
            onPlay();
        }

        @Override
        public void onStop() {
            playbackAdapter.stop();
            // The adapter's stop leads to a STOPPED state, which ends the service through
            // stopPlayback.
            mediaSession.setActive(false);
        }

        private boolean hasQueueItems() {
            return !queue.isEmpty();
        }

        @Override
        public void onPause() {
            playbackAdapter.pause();
        }

        @Override
        public void onSeekTo(long position) {
            playbackAdapter.seekTo(position);
        }
    }

    /**
     * Receives playback state updates from the PlayerAdapter and keeps the media session
     * and the notification in step with them.
     */
    public class PlaybackCallback extends PlaybackInfoListener {
        /**
         * Used by onPlaybackStateChange and by the image loader to move the service between states
         * and to refresh the notification.
         */
        private final NotificationUpdater stateHandler = new NotificationUpdater();

        PlaybackCallback() {
        }

        class NotificationUpdater {
            private void stopPlayback(PlaybackStateCompat state) {
                // true removes the notification along with the foreground state, and stopSelf ends
                // the service.
                stopForeground(true);
                stopSelf();

                isForeground = false;
            }

            private void moveToForeground(PlaybackStateCompat state) {

                Notification notification =
                        notificationManager.getNotification(
                                playbackAdapter.getCurrentMedia(),
                                state,
                                getSessionToken(),
                                app.getMIsPremium(),
                                MusicLibrary.getStation(app.getMCurrentMediaId()));

                try {
                    // startForegroundService is called only on the first PLAYING state after a
                    // stop. startForeground then runs on every PLAYING update with id 412, the
                    // same id the other paths notify with, so they all replace one notification.
                    if (!isForeground) {
                        Log.d(TAG, "startForegroundService");
                        ContextCompat.startForegroundService(MusicService.this,
                                    new Intent(MusicService.this, MusicService.class));
                        isForeground = true;
                    }
                    Log.d(TAG, "startForeground..");
                    MusicService.this.startForeground(412, notification);
                } catch (Exception e) {
                    Log.d(TAG, "Exception in moveServiceToStartedState error");
                }
            }

            private void moveToBackground(PlaybackStateCompat state) {
                // false keeps the notification on screen, and it is then reposted with the paused
                // state.
                stopForeground(false);

                Notification notification =
                        notificationManager.getNotification(
                                playbackAdapter.getCurrentMedia(),
                                state,
                                getSessionToken(),
                                app.getMIsPremium(),
                                MusicLibrary.getStation(app.getMCurrentMediaId()));
                notificationManager.getNotificationManager()
                        .notify(412, notification);
            }

            private void updateNotificationForSongTitle(PlaybackStateCompat state) {
                // The notification is skipped when there is no adapter, no current media or no
                // media id.
                if(playbackAdapter != null && playbackAdapter.getCurrentMedia() != null && app.getMCurrentMediaId() != null) {
                    Log.d(TAG, "updateNotificationForSongTitle state =" + state);

                    Notification notification =
                            notificationManager.getNotification(
                                    playbackAdapter.getCurrentMedia(),
                                    state,
                                    getSessionToken(),
                                    app.getMIsPremium(),
                                    MusicLibrary.getStation(app.getMCurrentMediaId()));

                    notificationManager.getNotificationManager()
                            .notify(412, notification);
                }
            }
        }

        @Override
        public void onPlaybackStateChange(PlaybackStateCompat state) {
            // The session gets every state, including those the switch below ignores.
            mediaSession.setPlaybackState(state);
            Log.d(TAG, "PlaybackStateCompat state =" + state.getState());

            // States other than playing, paused and stopped only update the session.
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_PLAYING: {
                    stateHandler.moveToForeground(state);
                    // The cover image is fetched on every PLAYING state, and the notification is
                    // refreshed when it arrives.
                    loadMetadataWithImage(state);
                    break;
                }
                case PlaybackStateCompat.STATE_PAUSED: {
                    stateHandler.moveToBackground(state);
                    // Take the service out of the foreground, retain the notification for now.
                    break;
                }
                case PlaybackStateCompat.STATE_STOPPED:
                    stateHandler.stopPlayback(state);
                    break;
            }
        }

        @Override
        public void onStationChange(PlaybackStateCompat state) {
            Log.d(TAG, "onStationChange state =" + state);
            // Text-only metadata is set first. loadMetadataWithImage replaces it once the bitmap
            // loads.
            currentMetadata = MusicLibrary.getMetadata(MusicService.this,
                    app.getMCurrentMediaId(), null);
            mediaSession.setMetadata(currentMetadata);
            loadMetadataWithImage(state);
        }


        void loadMetadataWithImage(PlaybackStateCompat state) {
            Station curSong = MusicLibrary.getStation(app.getMCurrentMediaId());

            Log.d(TAG, "curSong..getSongImageUrl()()=" + curSong.getSongImageUrl());

            // Exceptions thrown while starting the image load are logged and ignored, which leaves
            // the text-only metadata in place.
            try {

                Picasso.get().load(curSong.getSongImageUrl())
                        .into(new Target() {
                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                Log.d(TAG, "onPrepareLoad =");
                            }

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap,
                                                       Picasso.LoadedFrom from) {

                                Log.d(TAG, "onBitmapLoaded =");
                                // The metadata is rebuilt with the bitmap, then set on the
                                // session, and then the notification is reposted with the same
                                // state.
                                currentMetadata = MusicLibrary.getMetadata(MusicService.this, app.getMCurrentMediaId(), bitmap);
                                mediaSession.setMetadata(
                                        currentMetadata);
                                stateHandler.updateNotificationForSongTitle(state);
                            }

                            @Override
                            public void onBitmapFailed(Exception e,
                                                       Drawable errorDrawable) {
                                // On failure the metadata and the notification keep their earlier
                                // contents.
                                Log.d(TAG, "onBitmapFailed =");
                            }
                        });
            } catch (Exception e) {
                Log.d(TAG, "loadMetadata err: " + e.toString());
            }
        }
    }
}
