/*
 * Plays one stream URL full screen through VlcVideoLibrary on a SurfaceView, with a
 * VideoControllerView overlaid. start() packs the link and channel title into the launching
 * Intent, and onCreate reads them back and sets up the library and controller. onStart starts
 * playback and onStop stops it as the activity becomes visible or hidden. The activity also acts
 * as the controller's MediaPlayerControl, mapping the library's fractional position onto the
 * length, and as the VlcListener that hides the loader or reports errors. The MediaPlayer and
 * SurfaceHolder callbacks and onPlayerStateChanged it overrides have empty bodies.
 */
package com.talroza.itvplus.ui.vlcplay;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.Player;
import com.talroza.itvplus.R;
import com.talroza.itvplus.custom.Loader;
import com.talroza.itvplus.custom.VideoControllerView;
import com.pedro.vlc.VlcListener;
import com.pedro.vlc.VlcVideoLibrary;

import java.util.Arrays;

public class VLCPlayVideoActivity extends AppCompatActivity implements VlcListener, Player.EventListener, SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControl {

    @BindView(R.id.surfaceView)
    SurfaceView surfaceView;
    @BindView(R.id.loading)
    Loader loading;

    private VlcVideoLibrary vlcVideoLibrary;
    /**
     * Passed to the library as its option list in onCreate.
     */
    private String[] options = new String[]{":fullscreen"};
    private VideoControllerView controller;

    String link = "";
    private String title = "";

    /**
     * Launch helper. The extra keys link and title must match the ones onCreate reads.
     */
    public static void start(Context context, String link, String channelName) {
        Intent intent = new Intent(context, VLCPlayVideoActivity.class);
        intent.putExtra("link",link);
        intent.putExtra("title",channelName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar before the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_vlcplay_video);
        ButterKnife.bind(this);

        link = getIntent().getStringExtra("link");
        title = getIntent().getStringExtra("title");
        Log.e("PlayVideo", "link:" + link);
        // The library renders into surfaceView, which ButterKnife.bind has just filled, and this
        // activity receives its callbacks.
        vlcVideoLibrary = new VlcVideoLibrary(this, this, surfaceView);
        vlcVideoLibrary.setOptions(Arrays.asList(options));

        initView();
    }

    private void initView() {
        controller = new VideoControllerView(this);
        controller.setMediaPlayer (this);
        // The controller attaches to the videoSurfaceContainer view. Tapping the video shows it
        // for 10000 ms.
        controller.setAnchorView(findViewById (R.id.videoSurfaceContainer));
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.show(10000);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each of the three D-pad keys shows the controller. Every event is still passed to super,
        // so default key handling continues.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                controller.show();
                Log.d("dana"," KEYCODE_DPAD_CENTER");

                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                controller.show();
                Log.d("dana"," KEYCODE_DPAD_CENTER");

                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                controller.show();
                Log.d("dana"," KEYCODE_DPAD_CENTER");

                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Playback starts here rather than in onCreate so that it resumes after each onStop.
        playVideo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart plays again on return.
        vlcVideoLibrary.stop();
    }

    @Override
    public void onComplete() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onError() {
        // Shows a toast and stops. Playback begins again only through onStart or the controller's
        // start.
        Toast.makeText(this, "Error, make sure your endpoint is correct", Toast.LENGTH_SHORT).show();
        vlcVideoLibrary.stop();
    }

    @Override
    public void onBuffering(org.videolan.libvlc.MediaPlayer.Event event) {
        Log.e("MediaStatus", "onBuffering");
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        vlcVideoLibrary.stop();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }




    private void playVideo() {
        // The zero delay runs playback after the current message on the main thread's queue.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                    // getStringExtra returns null when no link extra was sent, and playback is
                    // then skipped with a toast.
                    if (link == null) {
                        Toast.makeText(VLCPlayVideoActivity.this, "No Data", Toast.LENGTH_LONG).show();
                        return;
                    }
                    controller.setChannel(title);
                    vlcVideoLibrary.play(link);
            }
        }, 0);
    }

    @Override
    public void start() {
        Log.e("MediaStatus", "start");
        loading.setVisibility(View.GONE);
        // The controller's play action starts the stream again from link.
        playVideo();

    }

    @Override
    public void pause() {
        Log.e("MediaStatus", "pause");
        vlcVideoLibrary.pause();
    }

    @Override
    public int getDuration() {
        // Stream length from the library, narrowed to int.
        return (int) vlcVideoLibrary.getLength();
    }

    @Override
    public int getCurrentPosition() {
        // The library's position is treated as a fraction of the length. For example, 0.25 on a
        // length of 120000 gives 30000.
        return (int) (vlcVideoLibrary.getPosition() * (getDuration()));
    }

    @Override
    public void seekTo(int pos) {
        Log.e("MediaStatus", "seekTo");
        // Inverse of getCurrentPosition: 30000 over a length of 120000 sets position 0.25. The
        // float cast keeps the division from truncating to 0.
        vlcVideoLibrary.setPosition((float) pos / getDuration());
    }

    @Override
    public boolean isPlaying() {
        return vlcVideoLibrary.isPlaying();
    }

    @Override
    public boolean canPause() {
        // This method and the two seek checks below all report false to the controller.
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void toggleFullScreen() {

    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }
}
