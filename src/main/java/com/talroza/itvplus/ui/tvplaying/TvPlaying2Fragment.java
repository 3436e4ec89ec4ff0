/*
 * Plays a live TV channel in an ExoPlayer view and fails over between the channel's alternative
 * streams. The constructor or setChanel stores the channel and resets the stream index and retry
 * count, and playTV then builds an HLS or progressive source for the current stream. Player
 * callbacks drive the loading and no-signal overlays. Once playback is ready, the channel is
 * logged and saved to shared preferences. On errors the fragment steps through the streams and
 * finally asks the hosting TvPlayingActivity for the next channel, so the views and player from
 * onCreateView must exist before setChanel, playTV or the seek methods are called.
 */
package com.talroza.itvplus.ui.tvplaying;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.talroza.itvplus.Constant;
import com.talroza.itvplus.R;
import com.talroza.itvplus.common.Common;
import com.talroza.itvplus.data.model.LogModel;
import com.talroza.itvplus.data.model.Stream;
import com.talroza.itvplus.data.model.TvChannel;
import com.talroza.itvplus.util.Tools;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class TvPlaying2Fragment extends Fragment implements Player.EventListener {

    private HlsMediaSource hlsMediaSource;
    private PlayerView simpleExoPlayerView;
    private SimpleExoPlayer player;
    ImageView imgPause;
    TextView txtInputNumber;
     TextView currentChannelName;

     RelativeLayout loadingScreen, noSignal;

    TextView currentChannelNumber;
    private String url;
    Context mContext;
    DataSource.Factory dataSourceFactory;
    String type = "";
    Button btnTryAgain, btnSetting;
    SimpleDraweeView imageView2;
    String image = "";
    TextView tvNotifyError, tvInfo;
    ConstraintLayout view_control_tv;
    /**
     * Errors handled since the last channel change; onPlayerError compares it with countLoading
     * times totalServer.
     */
    int counRetry = 0;
    /**
     * Multiplier for how many passes over the stream list are allowed; with 1, a channel with 3
     * streams gets 3 retries.
     */
    private int countLoading=1;
    private String sub = "";
    private String TAG = "TvPlaying2Fragment";
    /**
     * Index into the current channel's stream list of the stream being played.
     */
    int currentServerPos = 0;
    int totalServer;
    TvChannel currentTvChannel;
    FrameLayout parent;
    TVPlayingClickListener listener;
    int currentNumber;
    TvPlayingContract.Presenter presenter;
    String noInternet;
    LoadControl loadControl;

    /**
     * Assumes the channel has at least one stream, since it reads the first stream's type; an
     * empty list throws here.
     */
    public TvPlaying2Fragment(TvChannel tvChannel, int currentNumber, TVPlayingClickListener listener, TvPlayingContract.Presenter presenter) {
        Log.e("Channel Change1", new Gson().toJson(tvChannel));
        this.totalServer = tvChannel.getStreams().size();
        counRetry = 0;
        image = tvChannel.getImages();
        type = tvChannel.getStreams().get(0).getType();
        currentTvChannel = tvChannel;
        this.listener = listener;
        this.currentNumber = currentNumber;
        this.presenter = presenter;
    }

    public void inputChannel(String str) {
        // A two-digit entry is treated as complete: it is shown and hidden again after 3 seconds.
        // Anything shorter stays on screen with an underscore prompting for the next digit, so "7"
        // shows "7_" and "72" shows "72".
        if (str.length() == 2) {
            txtInputNumber.setVisibility(View.VISIBLE);
            txtInputNumber.setText(str);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    txtInputNumber.setVisibility(View.GONE);
                }
            }, 3000);
        } else {
            txtInputNumber.setVisibility(View.VISIBLE);
            txtInputNumber.setText(str + "_");
        }
    }

    public void setInputNumberVisible(int visible) {
        txtInputNumber.setVisibility(visible);
    }

    /**
     * Switches to another channel and restarts failover from its first stream with a zeroed retry
     * count. Playback only starts when the channel has streams and the first link is non-null;
     * otherwise the fields change but the old source keeps playing.
     */
    public void setChanel(TvChannel tvChannel, int currentNumber) {
        currentTvChannel = tvChannel;
        currentServerPos = 0;
        Log.e("Channel Change", new Gson().toJson(tvChannel));
        this.currentNumber = currentNumber;
        image = tvChannel.getImages();
        if (tvChannel.getStreams() != null && tvChannel.getStreams().size() > 0) {
           type = tvChannel.getStreams().get(0).getType();
        }
        counRetry = 0;
        if(currentTvChannel.getStreams()!=null && currentTvChannel.getStreams().size()>0) {
            if (currentTvChannel.getStreams().get(currentServerPos).getLink() != null) {
                // totalServer is refreshed only here, so the failover bound in onPlayerError
                // always matches the channel being played.
                this.totalServer = tvChannel.getStreams().size();
                playTV();
            }
        }
    }

    public void setRewind() {
        // Jumps 30,000 ms back from the current position, for example from 95 s to 65 s, and shows
        // the controller so the new position is visible.
        long currentPos = player.getCurrentPosition();
        currentPos = currentPos - 30000;
        player.seekTo(currentPos);
        simpleExoPlayerView.showController();
    }

    public void setFastForward() {
        // Same as setRewind, but 30 seconds forward.
        long currentPos = player.getCurrentPosition();
        currentPos = currentPos + 30000;
        player.seekTo(currentPos);
        simpleExoPlayerView.showController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_playing2, container, false);
        noSignal = root.findViewById(R.id.nosignal);
        loadingScreen = root.findViewById(R.id.loadingScreen);
        btnTryAgain = root.findViewById(R.id.btnTryAgain);
        btnSetting = root.findViewById(R.id.btnSetting);
        parent = root.findViewById(R.id.parent);
        // Taps on the player area are forwarded to the listener passed in the constructor, which
        // must be non-null.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("CheckOnClick", "View play");
                listener.onClickTvPlaying();
            }
        });
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Try Again restarts the whole app rather than only the stream.
                Common.restartApp(getActivity());
            }
        });
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
        noInternet = getResources().getString(R.string.no_internet);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
        // Describes a buffer of 20 s minimum and maximum, 6 s needed before playback starts and 7
        // s after a rebuffer, with no byte target so time limits take priority.
        loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, 16))
                .setBufferDurationsMs(20000,
                        20000,
                        6000,
                        7000)
                .setTargetBufferBytes(C.LENGTH_UNSET)
                .setPrioritizeTimeOverSizeThresholds(true).build();
        player = new SimpleExoPlayer.Builder(getContext()).setTrackSelector(trackSelector).build();


        simpleExoPlayerView = root.findViewById(R.id.videoView);
        imgPause = root.findViewById(R.id.imgPause);
        currentChannelName = root.findViewById(R.id.txtMovieName);
        simpleExoPlayerView.setPlayer(player);
        txtInputNumber = root.findViewById(R.id.txtInputNumber);
        tvNotifyError = root.findViewById(R.id.tvNotifyError);
        view_control_tv = root.findViewById(R.id.view_control_tv);
        // The application context is kept so the fragment does not hold on to the activity.
        mContext = getActivity().getApplicationContext();
        // Produces DataSource instances through which media data is loaded.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        dataSourceFactory = new DefaultDataSourceFactory(getActivity(),Util.getUserAgent(getActivity(),"Exo2"),bandwidthMeter);

        simpleExoPlayerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
            }
        });

        // Requires the hosting activity to be a TvPlayingActivity; a visible controller also
        // reveals that activity's channel list.
        if (simpleExoPlayerView.isControllerVisible()) {
            ((TvPlayingActivity) getActivity()).visableListChannel();
        }
      // The listener is registered before playTV so errors and state changes from the first
      // prepare reach this fragment.
      player.addListener(this);
        counRetry = 0;
        if(currentTvChannel.getStreams()!=null && currentTvChannel.getStreams().size()>0) {
            if (currentTvChannel.getStreams().get(currentServerPos).getLink() != null) {
                playTV();
            }
        }
        // Set after prepare, so playback starts as soon as the player reaches the ready state.
        player.setPlayWhenReady(true);

        return root;
    }

    /**
     * Toggles play and pause, showing the pause icon while playback is held.
     */
    public void pause() {
        if (player != null) {
            if (player.getPlayWhenReady()) {
                imgPause.setVisibility(View.VISIBLE);
                player.setPlayWhenReady(false);
            } else {
                imgPause.setVisibility(View.GONE);
                player.setPlayWhenReady(true);
            }
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only buffering and ready change the UI; idle and ended are just logged, and errors
        // arrive through onPlayerError instead.
        switch (playbackState) {
            case Player.STATE_IDLE:
                Log.e("onPlayerStateChanged", "STATE_IDLE");
                break;
            case Player.STATE_BUFFERING:
                Log.e("onPlayerStateChanged", "STATE_BUFFERING");
                if (loadingScreen != null) {
                    loadingScreen.setVisibility(View.VISIBLE);
                }
                if (noSignal != null) {
                    noSignal.setVisibility(View.GONE);
                }
                break;
            case Player.STATE_READY:
                Log.e("onPlayerStateChanged", "STATE_READY");
                if(Tools.isInternetAvailable()){
                    // Logs which stream started playing, using the stream id at currentServerPos,
                    // and only when a network is available.
                    presenter.writeLog(new LogModel("CHANNEL_PLAY", Common.getBoxId(), String.valueOf(currentTvChannel.getStreams().get(currentServerPos).getId())));
                }
                SharedPreferences sharef = getContext().getSharedPreferences(Constant.SHARE_PREF_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharef.edit();
                // Saves the whole channel as JSON plus its number, so the last channel watched can
                // be read back from shared preferences.
                String gsonString = new Gson().toJson(currentTvChannel);
                editor.putString(Constant.LAST_CHANNEL, gsonString);
                editor.putInt(Constant.LAST_CHANNEL_NUMBER, currentNumber);
                editor.apply();
              // The overlays are hidden and the name and controller shown after a 100 ms delay on
              // the main thread.
              new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        loadingScreen.setVisibility(View.GONE);
                        noSignal.setVisibility(View.GONE);
                        Log.e("CheckImage", "img:" + image);
                        currentChannelName.setText(currentTvChannel.getName());
                        simpleExoPlayerView.showController();
                    }
                },100);
                break;
            case Player.STATE_ENDED:
                Log.e("onPlayerStateChanged", "STATE_ENDED");
                break;
        }

    }

    /**
     * Downloads and decodes an image with blocking network I/O, so it must run off the main
     * thread. It returns null when the connection or read fails, or when the data cannot be
     * decoded.
     */
    private Bitmap getImageBitmap(String url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (IOException e) {
            Log.e(TAG, "Error getting bitmap", e);
        }
        return bm;
    }




    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Without a network, no failover is tried: the loading overlay stays up with a no-internet
        // message until another state change or channel switch.
        if(Tools.isInternetAvailable()){
            presenter.writeLog(new LogModel("CHANNEL_DIE_ONE", Common.getBoxId(), String.valueOf(currentTvChannel.getStreams().get(currentServerPos).getId())));
            Log.e("binh", "onPlayerError " + currentServerPos + " " + this.counRetry + "/" + totalServer);
            tvNotifyError.setVisibility(View.VISIBLE);
            // Failover trace for 3 streams: errors 1 and 2 move to streams 1 and 2, error 3 wraps
            // back to stream 0 with counRetry at 3, and error 4 fails this check and gives up on
            // the channel.
            if(this.counRetry < countLoading*totalServer) {
                this.counRetry = this.counRetry+1;
                if (this.currentServerPos + 1 < totalServer) {
                    // sub holds the type of the stream that just failed, and the message names it
                    // before the index moves on.
                    sub = currentTvChannel.getStreams().get(currentServerPos).getType();
                    this.currentServerPos = this.currentServerPos + 1;
                    tvNotifyError.setText(getResources().getString(R.string.error_source_load_channel, sub));
                    Log.e("binh", "Retry count =  " + this.counRetry + "/" + sub);

                    if (currentTvChannel.getStreams().get(currentServerPos) != null) {
                        playTV();
                    }

                } else {
                    // Past the last stream, the index wraps to the first one and it is replayed
                    // while retries remain.
                    currentServerPos = 0;
                    playTV();
                }
            }else{
                if(Tools.isInternetAvailable()){
                    // Every stream has been tried, so the failure of the whole channel is logged
                    // against the stream at the current index.
                    presenter.writeLog(new LogModel("CHANNEL_DIE_ALL", Common.getBoxId(), String.valueOf(currentTvChannel.getStreams().get(currentServerPos).getId())));
                }
                if (currentNumber==currentTvChannel.getStreams().size()-1){
                    currentNumber=0;
                }
                Log.e("binh", "Change channel "+currentNumber );
                // setChanel resets the index and retry count and replays this channel before the
                // activity is asked to move to the next one.
                setChanel(currentTvChannel, currentNumber);
                ((TvPlayingActivity) getActivity()).theNextChanel();
            }
        } else {
            Log.e("Error", "No internet ");
            loadingScreen.setVisibility(View.VISIBLE);
            tvNotifyError.setVisibility(View.VISIBLE);
            tvNotifyError.setText(noInternet);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is cancelled first so it cannot call playTV on a player that has just been
        // released.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        player.release();
    }
    CountDownTimer countDownTimer;
    /**
     * Restarts playback of the stream at currentServerPos and replaces any running restart timer.
     * Because prepare swaps the source, the same stream is also reloaded about every 123 minutes
     * (7,400,000 ms) through the timer's onFinish. The one-minute ticks only log.
     */
    public void playTV() {
        if(countDownTimer!=null) {
            countDownTimer.cancel();
        }
        // Clears any failover message left by onPlayerError.
        tvNotifyError.setText("");

        countDownTimer = new CountDownTimer(7400000, 60000) {
            public void onTick(long millisUntilFinished) {
                Log.e("CountDownTimer", "onTick");
            }
            public void onFinish() {
                Log.e("CountDownTimer", "onFinish");
                playTV();
            }
        }.start();

        String link = currentTvChannel.getStreams().get(currentServerPos).getLink();
        // The link must have at least 4 characters, otherwise the substring throws.
        Log.d("Typelink:", "type:"+link.substring(link.length() - 4, link.length()));
        // Links ending in "ticket" are played as progressive streams, everything else as HLS
        if (link.substring(link.length() - 4, link.length()).equals("cket")) {
            Log.d("Playingurl:", "ticket"+currentTvChannel.getStreams().get(currentServerPos).getLink()+" currentPos "+currentServerPos);
            Uri uri = Uri.parse(link);
            // Progressive sources are built from the same data source factory as HLS, so both use
            // the "Exo2" user agent and the bandwidth meter.
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            player.prepare(mediaSource);
        } else {
            // Chunkless preparation lets the HLS source prepare from the playlist without first
            // loading media chunks.
            hlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(true).createMediaSource(Uri.parse(link));
            Log.e("Channel mp4u ", new Gson().toJson(currentTvChannel));
            sub = currentTvChannel.getStreams().get(currentServerPos).getType();
            Log.e("Channe current ", sub);
            // type and sub follow the playing stream only on the HLS path; the progressive path
            // leaves them unchanged.
            type=currentTvChannel.getStreams().get(currentServerPos).getType();
            player.prepare(hlsMediaSource);

        }


    }



    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Callback used by the hosting screen to react when the playing area is tapped.
     */
    interface TVPlayingClickListener {
        void onClickTvPlaying();
    }
}
