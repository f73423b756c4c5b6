/*
 * Abstract base for hearing a PlayerAdapter; each call carries a complete PlaybackStateCompat
 * built by the adapter.
 */
package player;

import android.support.v4.media.session.PlaybackStateCompat;

/** Hears a PlayerAdapter's state changes. */
public abstract class PlaybackInfoListener {

    /**
     * Called on every state change, also when seekTo re-sends the same state with a new position.
     */
    public abstract void onPlaybackStateChange(PlaybackStateCompat state);

    /** The current station's information, such as its title, changed. */
    public abstract void onStationChange(PlaybackStateCompat state);
}
