/*
 * Contract MusicService drives playback through; MediaPlayerAdapter implements it and reports back
 * through PlaybackInfoListener.
 */
package player;

import android.support.v4.media.MediaMetadataCompat;

/** A player that MusicService drives. */
public interface PlayerAdapter {

    boolean isPlaying();

    void playFromMedia(MediaMetadataCompat metadata);

    void pause();

    void stop();

    /**
     * Position in milliseconds; MediaPlayerAdapter ignores it until the player is prepared.
     */
    void seekTo(long position);

    MediaMetadataCompat getCurrentMedia();

    /** Refreshes the current media from the library and tells the listener. */
    void notifyStationChange();
}
