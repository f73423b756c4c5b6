/*
 * Loads its given video from 0 seconds once the player is ready. A null id leaves the player idle.
 */
package com.tormedex.ccmplayer;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

public final class YouTubeListener extends AbstractYouTubePlayerListener {
    final String videoId;

    YouTubeListener(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public void onReady(YouTubePlayer youTubePlayer) {
        if (videoId != null) {
            youTubePlayer.loadVideo(videoId, 0.0F);
        }

    }
}
