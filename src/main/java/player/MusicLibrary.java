/*
 * Static bridge from StationManager to media-session types. The browse list comes from the
 * language-dependent station keys, and metadata comes from the shared Station objects. The station
 * name serves as media id throughout.
 */
package player;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.tormedex.ccmplayer.R;

import java.util.ArrayList;
import java.util.List;

import radio.StationManager;

/** The media tree of MusicService: one playable item per station under a single root. */
public class MusicLibrary {

    /**
     * Fixed root id; getMediaItems takes no parent id, so the tree has one flat level.
     */
    public static String getRoot() {
        return "root";
    }

    public static List<MediaBrowserCompat.MediaItem> getMediaItems() {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        for (String mediaId : StationManager.getMyStationKeys()) {
            // Titled with the station's fixed name, not its current title.
            MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                    .setMediaId(mediaId).setTitle(getStation(mediaId).getName()).build();
            items.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        return items;
    }

    /** The station's metadata; art may be null until its image has loaded. */
    public static MediaMetadataCompat getMetadata(Context context, String mediaId, Bitmap art) {
        // mediaId must be a StationManager key; for any other id getStation returns null and the
        // next statement throws.
        Station station = getStation(mediaId);
        // Current title as title, name as artist, app name as album; the art is stored even when
        // it is null.
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, station.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, station.getName())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, context.getString(R.string.app_name))
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, station.getStreamUrl())
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, art)
                .build();
    }

    public static Station getStation(String mediaId) {
        return StationManager.getStation(mediaId);
    }
}
