/*
 * Keeps one MediaPlayer at a time. playFromMedia either resumes the current player for the same
 * media id, or releases it and prepares a new one asynchronously. The prepared flag guards every
 * call that needs a prepared player. Every change goes through setNewState, which stores the state
 * and sends the listener a full PlaybackStateCompat with the fixed action set and the current
 * position.
 */
package player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

/**
 * Plays a station's stream with android.media.MediaPlayer and reports each state change to its
 * PlaybackInfoListener.
 */
public class MediaPlayerAdapter implements PlayerAdapter {
    private static final String TAG = "MediaPlayerAdapter";
    /**
     * Advertised unchanged in every state.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

    private final Context context;
    private final PlaybackInfoListener listener;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private MediaMetadataCompat currentMedia;
    private int state = PlaybackStateCompat.STATE_NONE;

    public MediaPlayerAdapter(Context context, PlaybackInfoListener listener) {
        // Only the application context is kept, so the adapter does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public void playFromMedia(MediaMetadataCompat metadata) {
        String mediaId = metadata.getDescription().getMediaId();
        // Compares media ids only, so a newer metadata object for the same station still counts as
        // the same media.
        boolean sameMedia = currentMedia != null && mediaId.equals(currentMedia.getDescription().getMediaId());
        // Stored before either branch, so updated metadata for the same id replaces the old one.
        currentMedia = metadata;
        if (sameMedia && mediaPlayer != null) {
            // Resumes after a pause; a player still preparing starts once it is prepared.
            if (prepared) {
                play();
            } else {
                setNewState(PlaybackStateCompat.STATE_BUFFERING);
            }
            return;
        }
        // Drops any previous player so this adapter never plays two streams at once; release also
        // clears prepared.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // A pause while buffering holds until the next play.
                if (state == PlaybackStateCompat.STATE_BUFFERING) {
                    play();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d(TAG, "error " + what + "/" + extra);
                setNewState(PlaybackStateCompat.STATE_ERROR);
                // Returning true marks the error as handled, so MediaPlayer does not go on to its
                // completion callback.
                return true;
            }
        });
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The stream URL comes from the metadata's media URI, which MusicLibrary fills from
            // the station.
            mediaPlayer.setDataSource(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
            mediaPlayer.prepareAsync();
            // BUFFERING lasts until onPrepared; a failure in setDataSource or prepareAsync leads
            // to STATE_ERROR instead.
            setNewState(PlaybackStateCompat.STATE_BUFFERING);
        } catch (Exception e) {
            Log.d(TAG, "cannot play " + mediaId + ": " + e);
            setNewState(PlaybackStateCompat.STATE_ERROR);
        }
    }

    private void play() {
        mediaPlayer.start();
        setNewState(PlaybackStateCompat.STATE_PLAYING);
    }

    @Override
    public void pause() {
        // A player still preparing is not playing, so only the state changes, and that PAUSED
        // state keeps onPrepared from starting it.
        if (isPlaying()) {
            mediaPlayer.pause();
        }
        setNewState(PlaybackStateCompat.STATE_PAUSED);
    }

    @Override
    public void stop() {
        // The player is released, so the next playFromMedia builds a new one even for the same
        // media.
        release();
        setNewState(PlaybackStateCompat.STATE_STOPPED);
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
    }

    @Override
    public void seekTo(long position) {
        // Before preparation a seek is ignored and no state is sent.
        if (prepared) {
            mediaPlayer.seekTo((int) position);
            // Re-sends the unchanged state so listeners get the new position.
            setNewState(state);
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public MediaMetadataCompat getCurrentMedia() {
        return currentMedia;
    }

    @Override
    public void notifyStationChange() {
        if (currentMedia != null) {
            // Rebuilds the metadata from the library to pick up the station's current title; art
            // is passed as null, so any album art in the old metadata is dropped.
            currentMedia = MusicLibrary.getMetadata(context, currentMedia.getDescription().getMediaId(), null);
        }
        // Goes to onStationChange, not onPlaybackStateChange, carrying the current state.
        listener.onStationChange(buildState());
    }

    private void setNewState(int newState) {
        state = newState;
        listener.onPlaybackStateChange(buildState());
    }

    private PlaybackStateCompat buildState() {
        // Position is 0 until prepared; the elapsedRealtime update time lets controllers
        // extrapolate the position at speed 1.0.
        long position = prepared ? mediaPlayer.getCurrentPosition() : 0;
        return new PlaybackStateCompat.Builder().setActions(ACTIONS)
                .setState(state, position, 1.0f, SystemClock.elapsedRealtime()).build();
    }
}
