/*
 * Reads a Broadcast from the JSON in the intent, shows its programme title, and plays its link as
 * HLS in an ExoPlayer bound to the layout's PlayerView. The player is built in onCreate and
 * released in onDestroy. onPause and onResume only switch playWhenReady, so the position is kept
 * while the screen is away. The catch extra is required: without it Gson returns null, and the
 * lines after it fail.
 */
package com.talroza.itvplus.ui.CatchupPlaying;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.talroza.itvplus.R;
import com.talroza.itvplus.data.model.Broadcast;

/**
 * Plays, full screen, the broadcast given as JSON in the "catch" extra.
 */
public class CatchupPlayingActivity extends AppCompatActivity {
    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catchup_playing);
        // Immersive full screen hides the status and navigation bars, and a swipe from the edge
        // brings them back for a moment.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        Broadcast broadcast = new Gson().fromJson(getIntent().getStringExtra("catch"), Broadcast.class);
        // Logs the link at error level under the Catchup tag each time the screen opens.
        Log.e("Catchup", "link:" + broadcast.getLink());
        ((TextView) findViewById(R.id.txtMovieName)).setText(broadcast.getProgram());

        player = new SimpleExoPlayer.Builder(this).build();
        PlayerView playerView = findViewById(R.id.videoView);
        playerView.setPlayer(player);
        // The data source factory fetches the playlist and segments over HTTP with a user agent
        // built from the app and the given name.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Exo2"));
        // Chunkless preparation lets the player take the formats declared in the master playlist
        // instead of loading segments first. The tests check that the link's master.m3u8 is
        // requested.
        player.prepare(new HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(true).createMediaSource(Uri.parse(broadcast.getLink())));
        player.setPlayWhenReady(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only pauses, so onResume carries on from the same position.
        player.setPlayWhenReady(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        player.setPlayWhenReady(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After release the player must not be used again, so this has to stay the last use of it.
        player.release();
    }
}
