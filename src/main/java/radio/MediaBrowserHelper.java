/*
 * An owner calls onStart and onStop in pairs. onStart creates and connects a browser. The
 * connection callback builds the controller, tells the subclass, and subscribes to the root once
 * the session is ready. onStop disconnects and clears both fields. While not connected,
 * mediaController is null, which getMediaController turns into an IllegalStateException.
 */
package radio;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.media.MediaBrowserServiceCompat;

import java.util.List;

/**
 * Connects a MediaBrowser to the given service, makes a MediaController once connected and
 * subscribes to the root. Subclasses hear onConnected and onChildrenLoaded.
 */
public class MediaBrowserHelper {
    private final Context context;
    private final Class<? extends MediaBrowserServiceCompat> serviceClass;
    /**
     * Null between onStop and the next onStart; every start makes a new browser.
     */
    private MediaBrowserCompat mediaBrowser;
    private MediaControllerCompat mediaController;

    /**
     * One instance serves both subscribe paths and forwards to the overridable hook.
     */
    private final MediaBrowserCompat.SubscriptionCallback subscriptionCallback = new MediaBrowserCompat.SubscriptionCallback() {
        @Override
        public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
            MediaBrowserHelper.this.onChildrenLoaded(parentId, children);
        }
    };

    private final MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            mediaController = new MediaControllerCompat(context, mediaBrowser.getSessionToken());
            // The subclass gets the controller before any children are requested.
            MediaBrowserHelper.this.onConnected(mediaController);
            // Queue commands need the session to be ready, so the children are asked for then.
            if (mediaController.isSessionReady()) {
                mediaBrowser.subscribe(mediaBrowser.getRoot(), subscriptionCallback);
            } else {
                mediaController.registerCallback(new MediaControllerCompat.Callback() {
                    @Override
                    public void onSessionReady() {
                        // Unregisters itself first, so the subscription happens once per
                        // connection.
                        mediaController.unregisterCallback(this);
                        mediaBrowser.subscribe(mediaBrowser.getRoot(), subscriptionCallback);
                    }
                });
            }
        }
    };

    public MediaBrowserHelper(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
    }

    public void onStart() {
        // A second onStart without onStop keeps the existing browser and its connection.
        if (mediaBrowser == null) {
            mediaBrowser = new MediaBrowserCompat(context, new ComponentName(context, serviceClass), connectionCallback, null);
            // connect is asynchronous; the controller exists only after onConnected has run.
            mediaBrowser.connect();
        }
    }

    /** Throws IllegalStateException while not connected. */
    public void onStop() {
        // Called for its check: stopping before the connection completes throws here and leaves
        // the browser in place.
        getMediaController();
        mediaBrowser.disconnect();
        // Cleared so the next onStart builds a fresh browser.
        mediaBrowser = null;
        mediaController = null;
    }

    protected void onConnected(MediaControllerCompat mediaController) {
    }

    protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
    }

    /** Throws IllegalStateException while not connected. */
    public MediaControllerCompat getMediaController() {
        if (mediaController == null) {
            throw new IllegalStateException("MediaBrowser is not connected");
        }
        return mediaController;
    }

    /** Throws IllegalStateException while not connected. */
    public MediaControllerCompat.TransportControls getTransportControls() {
        return getMediaController().getTransportControls();
    }
}
