/*
 * Plays a YouTube video whose id arrives in the "ytId" intent extra, with the screen kept on. The
 * player view is tied to this activity's lifecycle, and a YouTubeListener built with the id loads
 * the video once the player is ready.
 */
package com.tormedex.ccmplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public final class YTPlayerActivity extends AppCompatActivity {
    private final String ytId= "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ytplayer);
        // keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        String ytid = intent.getStringExtra("ytId");
        System.out.print("ytid:" + ytid);

        YouTubePlayerView youTubePlayerView = findViewById(R.id.youtube_player_view);

        // As a lifecycle observer, the player view follows this activity's lifecycle events.
        getLifecycle().addObserver(youTubePlayerView);

        YouTubeListener listener = new YouTubeListener(ytid);
        youTubePlayerView.addYouTubePlayerListener(listener);
    }

    public final String getYtId() {
        return ytId;
    }
}
