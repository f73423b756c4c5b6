/*
 * Registers a low-importance notification channel once, in the constructor. Each time it is asked,
 * it builds the media notification from the session's metadata, playback state and token. It posts
 * nothing itself. onDestroy cancels the notification by its fixed id.
 */
package player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;

import com.tormedex.ccmplayer.MainActivity;
import com.tormedex.ccmplayer.MusicService;
import com.tormedex.ccmplayer.R;

/** Builds MusicService's media notification (id 412) on its own channel. */
public class MediaNotificationManager {
    private static final String CHANNEL_ID = "com.tormedex.ccmplayer.music";
    private static final int NOTIFICATION_ID = 412;

    private final MusicService service;
    private final NotificationManager notificationManager;

    public MediaNotificationManager(MusicService service) {
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android 8.0; below it the builder ignores the channel
        // id. IMPORTANCE_LOW shows the notification without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void onDestroy() {
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    /** The notification is the same for premium and other users. */
    public Notification getNotification(MediaMetadataCompat metadata, PlaybackStateCompat state,
                                        MediaSessionCompat.Token token, boolean isPremium, Station station) {
        // Only STATE_PLAYING counts as playing; buffering, paused and error states all get the
        // pause icon.
        boolean playing = state.getState() == PlaybackStateCompat.STATE_PLAYING;
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each rebuild opens
        // MainActivity the same way.
        PendingIntent contentIntent = PendingIntent.getActivity(service, 0,
                new Intent(service, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // MediaStyle with the session token ties the notification's controls to the media session.
        // The title is the metadata title, i.e. the station's current title, and the text is its
        // name. The large icon may be null while the art is unloaded. VISIBILITY_PUBLIC shows all
        // of it on the lock screen.
        return new NotificationCompat.Builder(service, CHANNEL_ID)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(token))
                .setSmallIcon(playing ? R.drawable.ic_playing : R.drawable.pause)
                .setContentTitle(metadata.getDescription().getTitle())
                .setContentText(station.getName())
                .setLargeIcon(metadata.getDescription().getIconBitmap())
                .setContentIntent(contentIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build();
    }
}
