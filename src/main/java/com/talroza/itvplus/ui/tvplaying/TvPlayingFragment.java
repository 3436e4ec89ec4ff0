/*
 * Plays one TV channel's HLS streams in an ExoPlayer and draws a twelve-hour catch-up time bar
 * with program names from a broadcast schedule. The hosting activity creates the fragment with a
 * channel, then calls setChanel, the number-entry, rewind, fast-forward and center-click methods,
 * and every route into playback goes through playTV, which prepares the stream at
 * currentServerPos. Player events come back through onPlayerStateChanged and onPlayerError: the
 * first saves the last channel and hides the overlays, the second moves through the channel's
 * other streams and finally asks the activity for the next channel. getBroadcast fills
 * broadcastList asynchronously, and the time-bar methods read it, skipping the program lookup
 * while it is null.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talroza.itvplus.Constant;
import com.talroza.itvplus.R;
import com.talroza.itvplus.common.Common;
import com.talroza.itvplus.custom.ExtendedTimeBar;
import com.talroza.itvplus.data.model.Broadcast;
import com.talroza.itvplus.data.model.LogModel;
import com.talroza.itvplus.data.model.Stream;
import com.talroza.itvplus.data.model.TvChannel;
import com.talroza.itvplus.data.network.NetworkBuilder;
import com.talroza.itvplus.util.Tools;
import com.talroza.itvplus.util.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own player listener: onCreateView registers it, so state changes and errors of the
 * single player arrive in the overrides below.
 */
public class TvPlayingFragment extends Fragment implements Player.EventListener {
    private ProgressBar progressBar;
    Context mContext;
    TextView txtMovieName, txtInputNumber;
    Button btnTryAgain, btnSetting;
    RelativeLayout nosignal, loadingScreen;
    FrameLayout parent;
    SimpleDraweeView imageView2;
    TvChannel currentTvChannel;
    TextView currentChannelNumber, currentChannelName, tvTileChannel, tvNotifyError, tvInfo;
    int currentNumber;
    private DefaultTrackSelector trackSelector;
    TVPlayingClickListener listener;
    private PlayerView simpleExoPlayerView;
    private ExoPlayer player;
    private String url;
    private HlsMediaSource hlsMediaSource;
    private ImageView imgPause;
    DataSource.Factory dataSourceFactory;
    String type = "", image = "";
    /**
     * Retries spent in onPlayerError for the current channel; reset to 0 by the constructor,
     * onCreateView and setChanel.
     */
    int counRetry = 0;
    /**
     * Multiplier on the retry budget: onPlayerError allows countLoading * totalServer retries,
     * which with 1 means one try per stream.
     */
    private int countLoading = 1;
    private String sub = "";
    int countBuffe = 0;
    /**
     * Message text read from resources in onCreateView and shown by onPlayerError when offline.
     */
    String noInternet;

    LoadControl loadControl;
    /**
     * Restart timer owned by playTV; replaced on each call and cancelled in onDestroy.
     */
    CountDownTimer countDownTimer;
    TvPlayingContract.Presenter presenter;
    //control controller
    LinearLayout view_control_tv;
    TextView tvTimeScrubMove, tvCatchupCurrent;
    TextView tvTime1, tvTime2, tvTime3, tvTime4, tvTime5, tvTime6, tvTime7;
    /**
     * Schedule for the current channel, null until getBroadcast's first successful response.
     */
    List<Broadcast> broadcastList;
    ExtendedTimeBar timeBar;
    /**
     * Span the time bar covers, 43200000 ms = 12 h; customerTimeBar treats position 0 as 12 h
     * before the shifted clock and position TIME_LINE as the shifted clock itself.
     */
    long TIME_LINE = 43200000;
    /**
     * Spacing of the seven time labels, 7200000 ms = 2 h, so together they cover 0 to 12 h back in
     * 2 h steps.
     */
    long TIME_PERIOD = 7200000;
    /**
     * Last time-bar position passed to customerTimeBar; onScrubMove compares against it to skip
     * small moves.
     */
    private long positionCurrent = 0;


    final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Hour-and-minute format for the scrub-position label.
     */
    final SimpleDateFormat dateFormat3 = new SimpleDateFormat("HH:mm");
    /**
     * Parses broadcast start and end times; when parsing, the single m also accepts minutes
     * written without a leading zero.
     */
    final SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:m:ss");
    /**
     * Index into the current channel's stream list of the stream being played; playTV and
     * onPlayerError read it, and setChanel resets it to 0.
     */
    int currentServerPos = 0;

    /**
     * Shows the digits typed so far for channel selection and hides the control panel. A
     * two-character entry is treated as complete: "12" is shown as is and hidden after 3000 ms.
     * Any other length, such as "7", is shown with a trailing underscore to prompt for another
     * digit and stays visible.
     */
    public void inputChannel(String number) {
        view_control_tv.setVisibility(View.GONE);
        if (number.length() == 2) {
            txtInputNumber.setVisibility(View.VISIBLE);
            txtInputNumber.setText(number);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    txtInputNumber.setVisibility(View.GONE);
                }
            }, 3000);
        } else {
            txtInputNumber.setVisibility(View.VISIBLE);
            txtInputNumber.setText(number + "_");
        }
    }

    /**
     * Seeks 30000 ms back from the current position and redraws the labels for the new position;
     * returns early when there is no player. customerTimeBar runs even when no seek happened, with
     * the unchanged position.
     */
    public void setRewind() {
        if(player==null) return;
        long p = player.getCurrentPosition();
        Log.e("setRewind", "p:" + p);
        if (p >= 0) {
            p = p - 30000;
            player.seekTo(p);

        }
        customerTimeBar(p);
    }

    /**
     * Seeks 30000 ms forward only while more than 300000 ms (5 min) of the item remain ahead: at
     * 3400000 of 3600000 ms, 3700000 is not below the duration, so no seek happens. An unknown
     * duration, C.TIME_UNSET, is a large negative value and also fails the check. The labels are
     * redrawn either way.
     */
    public void setFastForward() {

        long p = player.getCurrentPosition();
        Log.e("setFastForward", "p:" + p + "/" + player.getDuration());
        if (p + 5 * 60 * 1000 < player.getDuration()) {
            p = p + 30000;
            player.seekTo(p);
        }
        customerTimeBar(p);

    }

    public void setInputNumberVisible(int visible) {
        txtInputNumber.setVisibility(visible);
    }

    /**
     * Switches to tvChannel at list index pos, restarting at its first stream with a fresh retry
     * count. Playback and the schedule fetch start only when the first stream has a link;
     * otherwise the fields change but the player is left as it was.
     */
    public void setChanel(TvChannel tvChannel, int pos) {
        currentTvChannel = tvChannel;
        currentServerPos = 0;

        simpleExoPlayerView.hideController();
        Log.e("Channel Change", new Gson().toJson(tvChannel));
        currentNumber = pos;
        image = tvChannel.getImages();
        // type follows the first stream only when the list is non-empty; otherwise it keeps the
        // previous channel's value.
        if(tvChannel.getStreams() != null &&tvChannel.getStreams().size()>0 )

            type = tvChannel.getStreams().get(0).getType();

        counRetry = 0;
        if(currentTvChannel.getStreams()!=null && currentTvChannel.getStreams().size()>0 && currentTvChannel.getStreams().get(currentServerPos).getLink()!=null){
            totalServer = tvChannel.getStreams().size();

            playTV();
            getBroadcast();
        }

    }

    /**
     * Toggles play and pause, showing the pause icon only while paused, then resets the seven time
     * labels to the current clock.
     */
    public void onCenterClick() {
        if (player != null) {
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(!player.getPlayWhenReady());

                imgPause.setVisibility(View.VISIBLE);
            } else {
                player.setPlayWhenReady(!player.getPlayWhenReady());
                imgPause.setVisibility(View.GONE);
            }
        }
        setFisrtTime();
    }

    /**
     * Number of streams on the current channel, which is the size of onPlayerError's retry cycle;
     * set by the constructor, and by setChanel only when the first stream has a link.
     */
    int totalServer;

    /**
     * tvChannel must have a non-empty stream list, because the first stream's type is read
     * here.
     */
    public TvPlayingFragment(TvChannel tvChannel, int currentNumber, TVPlayingClickListener listener, TvPlayingContract.Presenter presenter) {
        Log.e("Channel Change1", new Gson().toJson(tvChannel));
        // Fields are only stored here; the player and views are built in onCreateView, so playTV
        // and setChanel need onCreateView to have run first.
        totalServer = tvChannel.getStreams().size();
        counRetry = 0;
        image = tvChannel.getImages();
        type = tvChannel.getStreams().get(0).getType();
        currentTvChannel = tvChannel;
        this.listener = listener;
        this.currentNumber = currentNumber;
        this.presenter = presenter;
    }

    /**
     * Inflates the layout, wires click handlers, builds the player and the data-source factory,
     * then starts the channel. The order matters: dataSourceFactory and the views that playTV
     * reads are set before playTV runs, and this fragment is added as listener before prepare, so
     * the first buffering and ready states reach onPlayerStateChanged.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playing, container, false);
        progressBar = view.findViewById(R.id.progressBar);

        imgPause = view.findViewById(R.id.imgPause);
        nosignal = view.findViewById(R.id.nosignal);
        loadingScreen = view.findViewById(R.id.loadingScreen);
        btnTryAgain = view.findViewById(R.id.btnTryAgain);
        btnSetting = view.findViewById(R.id.btnSetting);
        parent = view.findViewById(R.id.parent);
        // Taps on the container, the video view and the loading screen all go to the host's
        // listener, so the host decides what a tap means.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("CheckOnClick", "View play");
                listener.onClickTvPlaying();
            }
        });

        tvTileChannel = view.findViewById(R.id.tvTileChannel);
        tvTileChannel.setText(currentTvChannel.getName());
        timeBar = view.findViewById(R.id.exo_progress);
        boolean checkTv = Utils.checkIsTelevision(getContext());
        Log.e("checkTv", "" + checkTv);
        // On a device that Utils reports as a television, the time bar's forced-disabled flag is
        // cleared.
        if(checkTv)
            timeBar.setForceDisabled(false);

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Try Again restarts the whole app through Common rather than retrying the stream.
                Common.restartApp(getActivity());
            }
        });
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
        noInternet=getResources().getString(R.string.no_internet);

        // 1. Create a default TrackSelector
        trackSelector = new DefaultTrackSelector();
        // 2. Create the LoadControl
        loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
                .setBufferDurationsMs(300000,
                        600000,
                        DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                        DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS)
                .setTargetBufferBytes(C.LENGTH_UNSET)
                .setPrioritizeTimeOverSizeThresholds(true).createDefaultLoadControl();

        // 3. Create the player
        player = new SimpleExoPlayer.Builder(getContext()).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        // The player built just above buffers by time, not byte count: at least 300000 ms (5 min)
        // and at most 600000 ms (10 min) ahead, since the byte target is unset and time thresholds
        // take priority.
        simpleExoPlayerView = view.findViewById(R.id.videoView);
        // These 5000 ms increments apply only to the built-in controller, which is turned off
        // below; the host's rewind and fast-forward go through setRewind and setFastForward with
        // 30000 ms steps.
        simpleExoPlayerView.setFastForwardIncrementMs(5000);
        simpleExoPlayerView.setRewindIncrementMs(5000);
        currentChannelNumber = view.findViewById(R.id.txtChannelNumber);
        currentChannelName = view.findViewById(R.id.txtChannelName);
        txtMovieName = view.findViewById(R.id.txtMovieName);
        txtMovieName.setText(currentTvChannel.getName());
        simpleExoPlayerView.setPlayer(player);
        txtInputNumber = view.findViewById(R.id.txtInputNumber);
        tvNotifyError = view.findViewById(R.id.tvNotifyError);
        tvTimeScrubMove = view.findViewById(R.id.tvTimeScrubMove);
        view_control_tv = view.findViewById(R.id.view_controltv);
        tvCatchupCurrent = view.findViewById(R.id.tvCatchupCurrent);
        tvTime1 = view.findViewById(R.id.tvTime1);
        tvTime2 = view.findViewById(R.id.tvTime2);
        tvTime3 = view.findViewById(R.id.tvTime3);
        tvTime4 = view.findViewById(R.id.tvTime4);
        tvTime5 = view.findViewById(R.id.tvTime5);
        tvTime6 = view.findViewById(R.id.tvTime6);
        tvTime7 = view.findViewById(R.id.tvTime7);
        mContext = getActivity().getApplicationContext();
        simpleExoPlayerView.setUseController(false);

        //4. Produces DataSource instances through which media data is loaded.
        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();

        // Every HlsMediaSource built in playTV loads through this factory, so it must exist before
        // the first playTV call below.
        dataSourceFactory = new DefaultDataSourceFactory(getActivity(),
                Util.getUserAgent(getActivity(), "Exo2"), defaultBandwidthMeter);

        simpleExoPlayerView.setOnClickListener((event) -> {
            simpleExoPlayerView.hideController();
            listener.onClickTvPlaying();
        });
        loadingScreen.setOnClickListener((event) -> {
            simpleExoPlayerView.hideController();
            listener.onClickTvPlaying();
        });
        // The hosting activity must be a TvPlayingActivity, here and in onPlayerError, because of
        // these casts.
        if (simpleExoPlayerView.isControllerVisible()) {
            ((TvPlayingActivity) getActivity()).visableListChannel();
        }

        player.addListener(this);
        counRetry = 0;
        // Starts the stream only when the first stream has a link; the schedule is fetched
        // regardless.
        if(currentTvChannel.getStreams()!=null && currentTvChannel.getStreams().size()>0 &&currentTvChannel.getStreams().get(currentServerPos).getLink()!=null){

            playTV();
        }
        // playWhenReady is set even when nothing was prepared, so a later playTV call starts
        // playing as soon as the stream is ready.
        player.setPlayWhenReady(true);
        getBroadcast();
        return view;
    }

    /**
     * Shows the control panel and hides it again after 3000 ms.
     */
    private void setControlTv() {
        view_control_tv.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view_control_tv.setVisibility(View.GONE);
            }
        }, 3000);

    }

    /**
     * Called after a non-empty schedule arrives. Sets the scrub label to the clock shifted two
     * hours forward and the catch-up title to the last broadcast whose live list is non-empty. It
     * then attaches a scrub listener that maps positions to clock times and program titles through
     * customerTimeBar.
     */
    private void setTimeBar() {
        long curTime = Calendar.getInstance().getTimeInMillis();   // Trả về thời gian theo miliseconds
        tvTimeScrubMove.setText(dateFormat3.format(new Date(curTime + 2 * 60 * 60 * 1000)));
        if (broadcastList != null) {
            for (Broadcast broadcast : broadcastList) {
                if (broadcast.getLive() != null && broadcast.getLive().size() > 0) {

                    tvCatchupCurrent.setText(broadcast.getProgram());
                }
            }
        }
        timeBar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {

            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                // Moves of 10000 ms or less from the last handled position are ignored, which
                // limits redraws and schedule scans while dragging; the stop event always redraws.
                if(  Math.abs(position-positionCurrent)>10000)
                customerTimeBar(position);
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                Log.e("timeBar", "onScrubStop    pos:" + position);
                customerTimeBar(position);
            }
        });

    }

    /**
     * Fills the labels relative to the clock shifted two hours forward. Given the argument order
     * of setPeriodTime, tvTime1 to tvTime7 get offsets of 12, 10, 6, 4, 0, 8 and 2 hours back.
     * With a shifted time of 14:00, tvTime5 reads 14:00 and tvTime1 reads 02:00.
     */
    private void setFisrtTime() {
        long curTime = Calendar.getInstance().getTimeInMillis() + 2 * 60 * 60 * 1000;
        Date date1 = new Date(curTime - 6 * TIME_PERIOD);
        Date date2 = new Date(curTime - 5 * TIME_PERIOD);
        Date date3 = new Date(curTime - 3 * TIME_PERIOD);
        Date date4 = new Date(curTime - 2 * TIME_PERIOD);
        Date date5 = new Date(curTime - 4 * TIME_PERIOD);
        Date date6 = new Date(curTime - 1 * TIME_PERIOD);
        Date date7 = new Date(curTime);
        setPeriodTime(date1, date2, date3, date4, date7, date5, date6);
    }

    /**
     * Maps a time-bar position to a clock time: the instant is curTime - (TIME_LINE - pos), so
     * position 0 is 12 h before the shifted clock and position 43200000 is the shifted clock. For
     * pos 39600000 with a shifted time of 14:00, dis is 3600000 and the label reads 13:00.
     */
    private void customerTimeBar(long pos) {
        positionCurrent = pos;
        long curTime = Calendar.getInstance().getTimeInMillis() + 2 * 60 * 60 * 1000;
        long dis = TIME_LINE - pos;
        Date date1 = new Date(curTime - 6 * TIME_PERIOD);
        Date date2 = new Date(curTime - 5 * TIME_PERIOD);
        Date date3 = new Date(curTime - 3 * TIME_PERIOD);
        Date date4 = new Date(curTime - 2 * TIME_PERIOD);
        Date date5 = new Date(curTime - 4 * TIME_PERIOD);
        Date date6 = new Date(curTime - 1 * TIME_PERIOD);
        Date date7 = new Date(curTime);

        Date dateCurrent = new Date(curTime - dis);
        setPeriodTime(date1, date2, date3, date4, date7, date5, date6);
        String time = getTimeToString(dateCurrent);
        tvTimeScrubMove.setText(dateFormat3.format(new Date(curTime - dis)));
        Log.e("timeBar", "onScrubMove   pos:" + pos + "   time:" + time + "/" + curTime);
        Log.e("timeBar", "onScrubMove   timeCurrent:" + curTime + "   timeNewCurrent:" + (curTime - dis));
        if(broadcastList==null) return;
        // Shows the program of each broadcast whose start-to-end range contains the instant, so
        // the last match in list order wins; a broadcast whose times fail to parse is skipped.
        for (Broadcast broadcast : broadcastList) {
            try {
                long start = dateFormat2.parse(broadcast.getStartTime()).getTime();
                long end = dateFormat2.parse(broadcast.getEndTime()).getTime();
                Log.e("TimeBroadcast start:", start + "end:" + end + "    DateTime:" + (curTime - dis));
                if (start <= (curTime - dis) && (curTime - dis) <= end) {
                    Log.e("broadcastCurrent", "" + broadcast.getProgram());
                    tvCatchupCurrent.setText(broadcast.getProgram());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Writes each date as HH:mm into the label in the same position; the callers decide which
     * offset goes where.
     */
    private void setPeriodTime(Date date1, Date date2, Date date3, Date date4, Date date5, Date date6, Date date7) {
        tvTime1.setText(getTimeToString(date1));
        tvTime2.setText(getTimeToString(date2));
        tvTime3.setText(getTimeToString(date3));
        tvTime4.setText(getTimeToString(date4));
        tvTime5.setText(getTimeToString(date5));
        tvTime6.setText(getTimeToString(date6));
        tvTime7.setText(getTimeToString(date7));
    }

    /**
     * The "yyyy-MM-dd " prefix is 11 characters long, so substring(11) keeps only the hour and
     * minute, such as "09:05".
     */
    private String getTimeToString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date).substring(11);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Buffering shows the loading screen and hides the no-signal view. Ready logs a CHANNEL_PLAY
     * event when online and saves the channel as JSON, with its index, in shared preferences.
     * After 100 ms it hides both overlays and shows the channel details. Ended and idle do
     * nothing.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                if (loadingScreen != null) {
                    loadingScreen.setVisibility(View.VISIBLE);
                }

                if (nosignal != null) {
                    nosignal.setVisibility(View.GONE);
                }

                Log.e("CountBuffer", "" + countBuffe);
                break;

            case Player.STATE_READY:
                if (Tools.isInternetAvailable())
                    presenter.writeLog(new LogModel("CHANNEL_PLAY", Common.getBoxId(), String.valueOf(currentTvChannel.getStreams().get(currentServerPos).getId())));
                SharedPreferences prefs = getContext().getSharedPreferences(Constant.SHARE_PREF_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                String tvChannelSelect = new Gson().toJson(currentTvChannel);
                editor.putString(Constant.LAST_CHANNEL, tvChannelSelect);
                editor.putInt(Constant.LAST_CHANNEL_NUMBER, currentNumber);
                editor.apply();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingScreen.setVisibility(View.GONE);
                        nosignal.setVisibility(View.GONE);
                        Log.e("CheckImage", "img:" + image);

                        // The index is 0-based and the label is 1-based: index 0 shows "1".
                        String currentNum = String.valueOf(currentNumber + 1);
                        currentChannelNumber.setText(currentNum);
                        currentChannelName.setText(currentTvChannel.getName());
                        txtMovieName.setText(currentTvChannel.getName());
                    }
                }, 100);

                break;

            case Player.STATE_ENDED:
                break;
            case Player.STATE_IDLE:
                break;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    /**
     * Offline, only the loading screen and a no-internet message are shown, and nothing is
     * prepared again. Online, each error spends one retry and moves to the next stream, wrapping
     * to stream 0. With 3 streams starting at 0, errors 1 to 3 play streams 1, 2 and 0. Error 4
     * finds counRetry 3 not below 3, logs CHANNEL_DIE_ALL and hands over to the activity.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (Tools.isInternetAvailable()) {
            presenter.writeLog(new LogModel("CHANNEL_DIE_ONE", Common.getBoxId(), String.valueOf(currentTvChannel.getStreams().get(currentServerPos).getId())));
            Log.e("binh", "onPlayerError " + currentServerPos + " "
                    + counRetry + "/" + totalServer);
            tvNotifyError.setVisibility(View.VISIBLE);
            // try each server of the channel before moving to the next channel
            if (counRetry < countLoading * totalServer) {

                counRetry++;

                if (currentServerPos + 1 < totalServer) {
                    // sub takes the type of the stream that just failed, and the error text names
                    // it.
                    sub = currentTvChannel.getStreams().get(currentServerPos).getType();
                    currentServerPos++;
                    tvNotifyError.setText(getResources().getString(R.string.error_source_load_channel, sub));
                    Log.e("binh", "Retry count =  " + counRetry + "/" + sub);

                    if (currentTvChannel.getStreams().get(currentServerPos) != null) {
                        playTV();
                    }
                } else {
                    currentServerPos = 0;
                    playTV();
                }

            } else {
                if (Tools.isInternetAvailable()) {
                    presenter.writeLog(new LogModel("CHANNEL_DIE_ALL", Common.getBoxId(), String.valueOf(currentTvChannel.getStreams().get(currentServerPos).getId())));
                }
                // currentNumber is compared with the last stream index and reset to 0 when equal.
                // setChanel then restarts this same channel from stream 0 with a fresh retry count
                // before the activity is asked to move on.
                if (currentNumber == currentTvChannel.getStreams().size() - 1) {
                    currentNumber = 0;
                }
                Log.e("binh", "Change channel " + currentNumber);

                setChanel(currentTvChannel, currentNumber);
                ((TvPlayingActivity) getActivity()).theNextChanel();
            }
        } else {
            loadingScreen.setVisibility(View.VISIBLE);
            tvNotifyError.setVisibility(View.VISIBLE);
            tvNotifyError.setText(noInternet);
        }

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * Downloads url on the calling thread and decodes it. Returns null when the connection or the
     * read throws IOException, or when the data cannot be decoded.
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
            Log.e("TAG", "Error getting bitmap", e);
        }
        return bm;
    }

    /**
     * Pauses without releasing the player, so onResume can continue the same prepared stream.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);

        }
    }

    /**
     * The timer is cancelled first, so its onFinish cannot call playTV on the released player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null)
            countDownTimer.cancel();
        player.release();
    }

    /**
     * Only one restart timer is ever live, because the old one is cancelled first. The timer runs
     * 7400000 ms (2 h 3 min 20 s) with a log tick every 60000 ms, and on finish it prepares the
     * current stream again. Each call also increments countBuffe, which is only logged.
     */
    public void playTV() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        countBuffe++;
        tvNotifyError.setText("");
        countDownTimer = new CountDownTimer(7400000, 60000) {
            @Override
            public void onTick(long l) {
                Log.e("CountDownTimer", "onTick");
            }

            @Override
            public void onFinish() {
                Log.e("CountDownTimer", "onFinish");
                playTV();
            }
        }.start();
        // Chunkless preparation lets ExoPlayer prepare from the formats the playlist declares,
        // without first loading media segments, when the playlist gives enough information.
        // currentServerPos must index a stream with a non-null link.
        hlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                .setAllowChunklessPreparation(true)
                .createMediaSource(Uri.parse(currentTvChannel.getStreams().get(currentServerPos).getLink()));
        Log.e("Channel ", new Gson().toJson(currentTvChannel));
        sub = currentTvChannel.getStreams().get(currentServerPos).getType();
        Log.e("Channe current ", sub);

        type = currentTvChannel.getStreams().get(currentServerPos).getType();
        simpleExoPlayerView.setPlayer(player);
        tvTileChannel.setText(currentTvChannel.getName());
        // 5. Create the media source and pass it to the player.
        player.prepare(hlsMediaSource);
        Log.d("binh", "Playing url: 222" + currentTvChannel.getStreams().get(currentServerPos).getLink() + " currentPos " + currentServerPos);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Receives taps on the player area, the loading screen and the container.
     */
    interface TVPlayingClickListener {
        void onClickTvPlaying();
    }

    /**
     * Requests the schedule for the current channel over a 24-hour window centred on the shifted
     * clock. At a shifted 14:00 it asks for 02:00 that day through 02:00 the next day, formatted
     * as yyyy-MM-dd HH:mm:ss. On success the data.broads array becomes broadcastList and, if it is
     * non-empty, setTimeBar runs. On failure only a log is written, and any earlier list stays.
     */
    private void getBroadcast() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
        long curTime = Calendar.getInstance().getTimeInMillis() + 2 * 60 * 60 * 1000;
        String cur = format.format((new Date(curTime - 12 * 60 * 60 * 1000)));
        String end = format.format((new Date(curTime + 12 * 60 * 60 * 1000)));
        Log.e("getBroadcast", cur + "/" + end);

        NetworkBuilder.getNetworkService().getBroadcastCustom(Common.getHeaders(), String.valueOf(currentTvChannel.getId()), cur, end).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonArray dataArray = response.body().get("data").getAsJsonObject().get("broads").getAsJsonArray();
                    Gson gson = new Gson();
                    broadcastList = gson.fromJson(dataArray, new TypeToken<List<Broadcast>>() {
                    }.getType());
                    if (broadcastList != null && broadcastList.size() > 0) {
                        setTimeBar();

                    }
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("onFailure", String.valueOf(t.getMessage()));
            }
        });


    }

}
