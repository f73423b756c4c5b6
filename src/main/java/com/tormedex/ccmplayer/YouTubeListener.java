package com.tormedex.ccmplayer;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

public final class YouTubeListener extends AbstractYouTubePlayerListener {
    final String videoId;

    YouTubeListener(String videoId) {
        super();
        this.videoId = videoId;
    }

    @Override
    public void onReady(YouTubePlayer youTubePlayer) {
        String id = this.videoId;
        // A null id leaves the player idle. Start time 0.0F plays from the beginning.
        if (id != null) {
            youTubePlayer.loadVideo(id, 0.0F);
        }

    }
}
