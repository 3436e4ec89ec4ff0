/*
 * Hosts the main TV screen: a channel list split into four language tabs, a date strip, a
 * broadcast schedule and an ExoPlayer view that plays HLS streams. onCreate wires the views and
 * player, then asks MainPresenter for channels, box info, update info and images; the presenter
 * answers through the MainContract.View callbacks, which fill the lists and start playback. User
 * picks on channels, dates and schedule rows go back through the adapter listener callbacks,
 * restart a four-hour pause timer and call playTV. When a newer build is reported, DownloadFile
 * saves it under the app files directory, and it is then installed through su or the system
 * installer.
 */
package com.talroza.itvplus.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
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
import com.talroza.itvplus.custom.DialogBuilder;
import com.talroza.itvplus.custom.Loader;
import com.talroza.itvplus.data.model.ActiveAppModel;
import com.talroza.itvplus.data.model.App;
import com.talroza.itvplus.data.model.Box;
import com.talroza.itvplus.data.model.Broadcast;
import com.talroza.itvplus.data.model.ImagesMain;
import com.talroza.itvplus.data.model.TvChannel;
import com.talroza.itvplus.ui.CatchupPlaying.CatchupPlayingActivity;
import com.talroza.itvplus.ui.main.MainContract;
import com.talroza.itvplus.ui.main.MainPresenter;
import com.talroza.itvplus.ui.main.adapter.ChannelRecyclerAdapter;
import com.talroza.itvplus.ui.main.adapter.DateRecyclerAdapter;
import com.talroza.itvplus.ui.main.adapter.ScheduleRecyclerAdapter;
import com.talroza.itvplus.ui.tvplaying.TvPlayingActivity;
import com.talroza.itvplus.util.SharePreferencesManager;
import com.talroza.itvplus.util.Tools;
import com.talroza.itvplus.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * One object serves as player event listener, presenter view and listener for the date, schedule
 * and channel adapters, so all of these callbacks share the fields below and the same player
 * instance.
 */
public class MainActivity extends AppCompatActivity implements Player.EventListener, MainContract.View, DateRecyclerAdapter.DateSelectionListener, ScheduleRecyclerAdapter.OnScheduleItemClick, ChannelRecyclerAdapter.ChannelSelectionListener {

    @BindView(R.id.svLogo)
    SimpleDraweeView svLogo;
    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id.imageView2)
    ImageView imageView2;
    @BindView(R.id.recycleSelectChannel)
    RecyclerView recyclerChannel;
    @BindView(R.id.rvDate)
    RecyclerView recyclerDate;
    @BindView(R.id.tvDateTime)
    TextView tvDateTime;
    @BindView(R.id.tvJapan)
    TextView tvJapan;
    @BindView(R.id.tvVietNam)
    TextView tvVietNam;
    @BindView(R.id.tvEnglish)
    TextView tvEnglish;
    @BindView(R.id.tvKorean)
    TextView tvKorean;
    @BindView(R.id.tvChannelTitle)
    TextView tvChannelTitle;
    @BindView(R.id.tvChannelPlaying)
    TextView tvChannelPlaying;
    @BindView(R.id.txtMacid)
    TextView txtMacid;
    @BindView(R.id.rvChannelDate)
    RecyclerView rvChannelDate;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.linearLayout)
    LinearLayout view_infor;
    ChannelRecyclerAdapter channelRecyclerAdapter;
    ScheduleRecyclerAdapter scheduleRecyclerAdapter;
    MainContract.Presenter presenter;
    DateRecyclerAdapter dateRecyclerAdapter;
    private SimpleExoPlayer player;
    private PlayerView simpleExoPlayerView;
    private HlsMediaSource hlsMediaSource;
    Loader loader;
    private LoadControl loadControl;
    String macAddress = "";
    Dialog dialog;
    private String token = "";
    EditText edtMacAddress;
    EditText edtActiveCode;
    private TextView countryCurrent;
    String languageCode;
    String key_activate = "";
    /**
     * Per-language subsets filled by onListChanelResponse from each channel's first country id;
     * the tab focus listeners swap listChannelCurrent to one of these.
     */
    List<TvChannel> listVi = new ArrayList<>();
    List<TvChannel> listJA = new ArrayList<>();
    List<TvChannel> listEN = new ArrayList<>();
    List<TvChannel> listKO = new ArrayList<>();
    /**
     * The list the channel adapter shows and the one that position numbers (pos,
     * lastChannelNumber) index into, so any index saved or focused must be read against this list.
     */
    List<TvChannel> listChannelCurrent = new ArrayList<>();
    /**
     * Number of stream failovers done for the current channel; reset to 0 whenever a new channel
     * is chosen so onPlayerError gets a fresh budget.
     */
    int counRetry = 0;
    int currentNumber;
    /**
     * Index into currentChannel.getStreams() of the stream now playing; onPlayerError advances it
     * and wraps to 0.
     */
    int currentServerPos;
    TvChannel currentChannel;
    /**
     * Multiplier on the retry budget in onPlayerError: with value 1 the player cycles through each
     * stream of a channel about once before giving up.
     */
    private int countLoading = 1;
    private String sub = "";
    /**
     * Last schedule row clicked; a second click on the same row object opens catch-up instead of
     * replaying it.
     */
    private Broadcast broadcastCurent;
    /**
     * "msg" extra from the launching intent; when present, onListChanelResponse loads the channel
     * but leaves the player paused.
     */
    String msg = null;
    /**
     * Last link passed to playTV; onRestart replays it because onStop stopped the player.
     */
    private String linkCurrent = null;
    /**
     * Set when playback was paused by the four-hour timer or by the msg extra; playTV clears it
     * and resumes playing.
     */
    private boolean restartApp = false;
    /**
     * Row index of the channel to start with and to focus; stays 0 unless playLastChannel loads
     * the saved number.
     */
    int lastChannelNumber = 0;
    /**
     * Stream count of currentChannel; must be updated with currentChannel or the failover
     * arithmetic in onPlayerError uses a stale bound.
     */
    int totalServer;
    DataSource.Factory dataSourceFactory;
    BroadcastReceiver broadcastReceiver;
    private CountDownTimer countDownTimer;
    /**
     * Starts true but is replaced in onCreate before initData triggers the update request, so the
     * update path always sees the measured value.
     */
    private boolean isDeviceRooted = true;
    TvChannel tvChannel;
    /**
     * Selected schedule date as yyyy-MM-dd; initData sets it to today and onDateClicked replaces
     * it.
     */
    String currentDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout is inflated with the saved language.
        Utils.updateLanguageCurrent(this);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        isDeviceRooted = Utils.isDeviceRooted();
        // Immersive fullscreen hides the status and navigation bars for the TV layout.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        Tools.setContext(getApplicationContext());
        msg = getIntent().getStringExtra("msg");
        // The presenter is created before getData, init and initData because init already calls
        // presenter.getLast30Days().
        presenter = new MainPresenter(this);
        SharedPreferences sharedPreferences = getSharedPreferences(Constant.SHARE_PREF_NAME, MODE_PRIVATE);
        languageCode = sharedPreferences.getString(Constant.LANGUAGE_CODE, null);
        getData();
        init();
        if (broadcastCurent != null) {
            if (broadcastCurent.getLive() != null && broadcastCurent.getLive().size() > 0) {
                playTV(broadcastCurent.getLive().get(0).getLink());
            } else {
                playTV(broadcastCurent.getLink());
            }
        }
        // initView builds the player and the data source factory; playTV, onPlayerStateChanged and
        // the timer all dereference player and loader, so they rely on this having run.
        initView();
        // Presenter requests start only after the views and player exist, because their callbacks
        // immediately fill the lists and call playTV.
        initData();
        getTime();
        // Builds the countdown, then startCountDownTime starts it; the order matters because
        // startCountDownTime calls start on the field set here.
        timeRestert();
        startCountDownTime();
    }

    // Pauses playback after four hours; the next playTV call resumes it.
    private void timeRestert() {
        countDownTimer = new CountDownTimer(DateUtils.DAY_IN_MILLIS / 6, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                restartApp = true;
                player.setPlayWhenReady(false);
            }
        };
    }

    private void startCountDownTime() {
        countDownTimer.start();
    }

    /**
     * Cancel then start makes the four-hour window begin again from zero; channel and schedule
     * clicks call this so the pause only hits an idle viewer.
     */
    private void resetCountDown() {
        Log.e("TAG", "resetCountDown");
        countDownTimer.cancel();
        countDownTimer.start();
    }

    /**
     * Only reports plain text shared to this activity through ACTION_SEND with a log line and a
     * toast; nothing of it is stored or played.
     */
    private void getData() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String data = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (data != null) {
                    Log.e("CheckData", "data:" + data);
                    Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Each presenter request below has a matching View callback in this class
     * (onListChanelResponse, onInfoResponse, onUpdateApkReponse, onResultImages) where its result
     * is applied.
     */
    private void initData() {
        SharedPreferences sharedPreferences = getSharedPreferences(Constant.SHARE_PREF_NAME, MODE_PRIVATE);
        String token = sharedPreferences.getString(Constant.TOKEN, null);
        key_activate = sharedPreferences.getString(Constant.KEY_ACTIVATE_APP, "");
        // The MAC shown here is also the default value the login dialog puts into its MAC field.
        macAddress = Tools.getMacAddress();
        txtMacid.setText(macAddress);
        Log.d("ActivateKey", "k:" + (key_activate.isEmpty() ? "" : "***"));
        Log.d("Main", "internet:" + Tools.isInternetAvailable());
        Log.d("macAddress", "macAddress:" + macAddress);
        presenter.getListChannel();
        presenter.getInfo();
        presenter.updateApk();
        presenter.getImages();
        currentDate = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        Log.e("CurrentDate", "date:" + currentDate);
    }

    /**
     * Sets up the four language tabs, the info panel click and the date strip.
     */
    private void init() {
        // Each tab listener fires on both gaining and losing focus; either way it colours the tab,
        // swaps the channel list to that tab's subset, puts the selection on row 0 and marks the
        // tab as the selected one.
        tvEnglish.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    tvEnglish.setTextColor(getResources().getColor(R.color.color_selected_menu));
                } else {
                    tvEnglish.setTextColor(getResources().getColor(R.color.white));
                }
                listChannelCurrent = listEN;
                if (channelRecyclerAdapter != null) {
                    channelRecyclerAdapter.setList(listChannelCurrent);
                }
                setFocusListChannel(0);
                checkCountryFocus(tvEnglish);
            }
        });

        tvJapan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    tvJapan.setTextColor(getResources().getColor(R.color.color_selected_menu));
                } else {
                    tvJapan.setTextColor(getResources().getColor(R.color.white));
                }
                listChannelCurrent = listJA;
                if (channelRecyclerAdapter != null) {
                    channelRecyclerAdapter.setList(listChannelCurrent);
                }
                setFocusListChannel(0);
                checkCountryFocus(tvJapan);
            }
        });

        tvKorean.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    tvKorean.setTextColor(getResources().getColor(R.color.color_selected_menu));
                } else {
                    tvKorean.setTextColor(getResources().getColor(R.color.white));
                }
                listChannelCurrent = listKO;
                if (channelRecyclerAdapter != null) {
                    channelRecyclerAdapter.setList(listChannelCurrent);
                }
                setFocusListChannel(0);
                checkCountryFocus(tvKorean);
            }
        });

        tvVietNam.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    tvVietNam.setTextColor(getResources().getColor(R.color.color_selected_menu));
                } else {
                    tvVietNam.setTextColor(getResources().getColor(R.color.white));
                }
                listChannelCurrent = listVi;
                if (channelRecyclerAdapter != null) {
                    channelRecyclerAdapter.setList(listChannelCurrent);
                }
                setFocusListChannel(0);
                checkCountryFocus(tvVietNam);
            }
        });

        // Clicking the info panel opens the activation dialog, so a user can re-enter the code at
        // any time.
        view_infor.setOnClickListener((v) -> {
            dialogLogin();
        });

        // The date strip shows the presenter's last-30-days list, with names formatted in the
        // locale from getCurrentLocale.
        dateRecyclerAdapter = new DateRecyclerAdapter(this, presenter.getLast30Days(), this, getCurrentLocale());
        recyclerDate.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public View onInterceptFocusSearch(@NonNull View focused, int direction) {
                // Pressing up from any date moves focus to the info panel; returning the focused
                // view stops the default focus search from picking another target.
                if (direction == View.FOCUS_UP) {
                    try {
                        Log.e("view_infor.requestFocus", "true");
                        view_infor.requestFocus();
                        return focused;
                    } catch (Exception e) {
                        Log.e("onInterceptFocusSearch", e.getMessage());
                        e.printStackTrace();
                    }
                }
                return super.onInterceptFocusSearch(focused, direction);
            }
        });
        recyclerDate.setAdapter(dateRecyclerAdapter);
        recyclerDate.scrollToPosition(0);
        dateRecyclerAdapter.notifyDataSetChanged();

        rvChannelDate.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public View onInterceptFocusSearch(@NonNull View focused, int direction) {
                return super.onInterceptFocusSearch(focused, direction);
            }
        });
    }

    /**
     * A null stored code means no language was chosen yet: Japanese is used and the Japanese tab
     * is marked selected; "ko" gives the Korean locale; any other code falls back to the device
     * default.
     */
    private Locale getCurrentLocale() {
        Log.e("LanguageCatchup", "=" + languageCode);
        if (languageCode == null) {
            tvJapan.setSelected(true);
            return Locale.JAPANESE;
        } else if (languageCode.equals("ko")) {
            return Locale.KOREA;
        } else {
            return Locale.getDefault();
        }
    }

    private void setLanguageCode(String code) {
        SharedPreferences.Editor editor = getSharedPreferences(Constant.SHARE_PREF_NAME, MODE_PRIVATE).edit();
        editor.putString(Constant.LANGUAGE_CODE, code);
        editor.apply();
    }

    /**
     * Builds the adaptive-track player, binds it to the player view and sets up the loader and
     * scroll arrows.
     */
    private void initView() {
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        // Buffers at least 300000 ms (5 minutes) and at most 600000 ms (10 minutes) of stream;
        // with the byte target unset and time prioritised, these durations decide when loading
        // stops, not memory size.
        loadControl = new DefaultLoadControl.Builder().setAllocator(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE)).setBufferDurationsMs(300000, 600000, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS).setTargetBufferBytes(C.LENGTH_UNSET).setPrioritizeTimeOverSizeThresholds(true).createDefaultLoadControl();

        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        loader = findViewById(R.id.loading);
        simpleExoPlayerView = findViewById(R.id.videoView);
        simpleExoPlayerView.setPlayer(player);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Every HLS source that playTV builds reads through this factory, so it must exist before
        // the first playTV call.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Exo2"), bandwidthMeter);

        player.addListener(this);
        // With play-when-ready set, each prepared source starts as soon as it has buffered enough.
        player.setPlayWhenReady(true);

        recyclerChannel.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // Shows the up arrow when rows are hidden above and the down arrow when rows are
            // hidden below. Example: 20 items, first visible 3, 8 child views: 3 > 0 shows
            // imageView2, and 3 + 8 = 11 < 20 shows imageView.
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItem = ((LinearLayoutManager) recyclerChannel.getLayoutManager()).findFirstVisibleItemPosition();
                int lastVisibleItemPosition = ((LinearLayoutManager) recyclerChannel.getLayoutManager()).getItemCount();
                int sizeOfPage = recyclerChannel.getChildCount();

                if (firstVisibleItem > 0) {
                    imageView2.setVisibility(View.VISIBLE);
                } else {
                    imageView2.setVisibility(View.INVISIBLE);
                }
                if (firstVisibleItem + sizeOfPage < lastVisibleItemPosition) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
                Log.e("onScrolled", firstVisibleItem + "    " + lastVisibleItemPosition + "   " + sizeOfPage);
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Null until the first playTV call, so a restart before any channel loaded plays nothing.
        if (linkCurrent != null) {
            playTV(linkCurrent);
        }
    }

    /**
     * Restores the channel saved by onChannelSelected as JSON and its row number, plays its first
     * stream with a fresh retry budget, then scrolls to and focuses that row.
     */
    private void playLastChannel() {
        if (listChannelCurrent.size() > 0) {
            String tv = SharePreferencesManager.getInstance().getValue(Constant.LAST_CHANNEL, "");
            lastChannelNumber = SharePreferencesManager.getInstance().getValueInt(Constant.LAST_CHANNEL_NUMBER, 0);
            // An empty saved value means no channel was ever chosen, so nothing changes.
            if (tv.isEmpty()) {
                return;
            }

            tvChannel = new Gson().fromJson(tv, TvChannel.class);
            currentChannel = tvChannel;
            totalServer = currentChannel.getStreams().size();
            currentServerPos = 0;
            counRetry = 0;
            playTV(currentChannel.getStreams().get(0).getLink());

            recyclerChannel.scrollToPosition(lastChannelNumber);
            channelRecyclerAdapter.setPosCurrent(lastChannelNumber);
            // The 50 ms delay lets the RecyclerView lay out the row scrolled to; before that
            // findViewHolderForAdapterPosition returns null and the highlight is skipped.
            recyclerChannel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.ViewHolder holder = recyclerChannel.findViewHolderForAdapterPosition(lastChannelNumber);
                    Log.d("binh", "current holder : " + holder);
                    if (holder != null) {
                        holder.itemView.setSelected(true);
                        channelRecyclerAdapter.setFocus(holder.itemView);
                        holder.itemView.setBackgroundResource(R.color.soft_opaque);
                        holder.itemView.requestFocus();
                    }
                }
            }, 50);
        }
    }


    /**
     * Only pauses; the prepared source stays so onResume can continue without re-preparing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Unregisters the minute-tick receiver from getTime, stops the pause timer so its onFinish
     * cannot touch a released player, then frees the player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        countDownTimer.cancel();
        player.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Log.e("MainPlayer", "onTracksChanged ");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.e("MainPlayer", "onLoadingChanged " + isLoading);
    }

    /**
     * Shows the loader while buffering and hides it once ready; other states leave it as it is, so
     * after a final error it stays visible.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_READY:
                loader.setVisibility(View.GONE);
                Log.e("MainPlayer", "STATE_READY");
                break;
            case Player.STATE_BUFFERING:
                loader.setVisibility(View.VISIBLE);
                Log.e("MainPlayer", "STATE_BUFFERING");
                break;
        }
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    /**
     * Type 1 or 3 gets a close button; type 3 also writes "out" as the stored token and reopens
     * the login dialog on close. Any other type shows the message with no button added here.
     */
    public void showDialogNoActivate(String msg, int type) {
        DialogBuilder dialog = new DialogBuilder();
        dialog.setMessage(msg);

        if (type == 1 || type == 3) {
            dialog.setPositiveButton(getString(R.string.button_close), new DialogBuilder.OnDialogNotifiCallback() {
                @Override
                public void onButton1(Dialog dialog) {
                    dialog.cancel();
                    if (type == 3) {
                        SharedPreferences.Editor editor = getSharedPreferences(Constant.SHARE_PREF_NAME, MODE_PRIVATE).edit();
                        editor.putString(Constant.TOKEN, "out");
                        editor.apply();

                        dialogLogin();
                    }
                }
            });
        }

        dialog.show(getFragmentManager(), "");

    }

    /**
     * Builds a fresh activation dialog each call and keeps its edit fields in edtMacAddress and
     * edtActiveCode, which onTokenReponse later reads.
     */
    private void dialogLogin() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.view_login);
        Button btnActiveApp = dialog.findViewById(R.id.btnActiveApp);
        edtMacAddress = dialog.findViewById(R.id.edtMacAddress);
        edtActiveCode = dialog.findViewById(R.id.edtActiveCode);

        if (macAddress.isEmpty())
            macAddress = Tools.getMacAddress();

        edtMacAddress.setText(macAddress);
        edtActiveCode.setText(key_activate);

        // An empty code only shows a warning and keeps the dialog open; otherwise activation is
        // sent when the internet is up and the dialog closes in both cases.
        btnActiveApp.setOnClickListener((v) -> {
            String key_active = edtActiveCode.getText().toString();
            String macAddress = edtMacAddress.getText().toString();
            txtMacid.setText(macAddress);
            if (key_active.isEmpty()) {
                Toast.makeText(this, "Ba\u0323n ch\u01b0a nh\u00e2\u0323p ma\u0303 ki\u0301ch hoa\u0323t", Toast.LENGTH_SHORT).show();
            } else {
                ActiveAppModel activeAppModel = new ActiveAppModel(this.macAddress, edtActiveCode.getText().toString(), Tools.getDeviceId(this));
                if (Tools.isInternetAvailable()) {
                    presenter.activeTvMax(activeAppModel);
                }
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        int percentage = 35;
        // Dialog width is 35 percent of the screen width, for example 1920 px gives 672 px; height
        // wraps its content.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * (percentage / 100.0));
        window.setLayout(width, height);
        dialog.show();
    }

    @Override
    public void onResultImages(ImagesMain img) {
        svLogo.setImageURI(img.getLogo());
    }

    /**
     * Without internet only a toast is shown and the retry count is kept. With internet, each
     * failure moves to the next stream until countLoading times totalServer retries are used.
     * Example with 3 streams starting at 0: failures play streams 1, 2, then 0 again; the fourth
     * failure finds counRetry 3 not below 3 and plays nothing more.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (Tools.isInternetAvailable()) {
            Log.e("binh", "onPlayerError " + currentServerPos + " " + counRetry + "/" + totalServer);
            loader.setVisibility(View.VISIBLE);
            if (counRetry < countLoading * totalServer) {
                counRetry++;
                if (currentServerPos + 1 < totalServer) {
                    currentServerPos++;
                    Log.e("binh", "Retry count =  " + counRetry + "/" + sub);
                    if (currentChannel.getStreams().get(currentServerPos) != null) {
                        playTV(currentChannel.getStreams().get(currentServerPos).getLink());
                    }
                } else {
                    currentServerPos = 0;
                    playTV(currentChannel.getStreams().get(currentServerPos).getLink());
                }
            } else {
                if (currentNumber == currentChannel.getStreams().size() - 1) {
                    currentNumber = 0;
                }
                Log.e("binh", "Change channel " + currentNumber);
            }
        } else {
            Toast.makeText(this, getString(R.string.internet_have_problem), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }


    /**
     * Stopping drops the loaded media, which is why onRestart prepares linkCurrent again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        player.stop();
    }

    /**
     * Only the settings button acts on click; the language tabs react through their focus
     * listeners set in init.
     */
    @OnClick({R.id.tvJapan, R.id.tvVietNam, R.id.tvKorean, R.id.tvEnglish, R.id.mainSetting})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.mainSetting) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /**
     * Keeps exactly one language tab in the selected state: the new tab is selected and the
     * previous one cleared; reselecting the same tab returns early.
     */
    private void checkCountryFocus(TextView country) {
        if (country == countryCurrent)
            return;
        country.setSelected(true);
        if (countryCurrent != null)
            countryCurrent.setSelected(false);
        countryCurrent = country;
    }

    /**
     * Reads the login dialog's fields, so it assumes dialogLogin has run and set edtActiveCode and
     * edtMacAddress. Stores token, code and MAC, puts the token into the shared request headers
     * through Common, then reloads channels and box info with it.
     */
    @Override
    public void onTokenReponse(String token) {
        if (token == null) {
            return;
        }
        String key_active = edtActiveCode.getText().toString();
        String macAddress = edtMacAddress.getText().toString();
        SharedPreferences.Editor editor = getSharedPreferences(Constant.SHARE_PREF_NAME, MODE_PRIVATE).edit();
        editor.putString(Constant.TOKEN, token);
        editor.putString(Constant.KEY_ACTIVATE_APP, key_active);
        editor.putString(Constant.MAC_ID_APP, macAddress);
        editor.apply();
        HashMap<String, String> hashAuth = new HashMap<>();
        hashAuth.put("token", token);
        Common.setHeaders(hashAuth);
        this.token = token;
        presenter.getListChannel();
        presenter.getInfo();
    }

    /**
     * Shows the number of days left until the box's expiry date in the date_expiration string.
     */
    @Override
    public void onInfoResponse(Box box) {
        if (box == null) {
            return;
        }
        String timeExpire = getCountOfDays(box.getExpired_date());
        String message = getResources().getString(R.string.date_expiration, timeExpire);
        tvDateTime.setText(message);
    }

    /**
     * Parses the date as yyyy-MM-dd HH:mm:ss in the device time zone and divides the remaining
     * milliseconds by a day, truncating toward zero: 36 hours left gives "1", 12 hours past gives
     * "0", 2.5 days past gives "-2". An unparsable date also gives "0".
     */
    public String getCountOfDays(String createdDateString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date currentDate = Calendar.getInstance().getTime();
        try {
            Date createdConvertedDate = dateFormat.parse(createdDateString);
            long totalTime = createdConvertedDate.getTime() - currentDate.getTime();
            int daysCount = (int) (totalTime / DateUtils.DAY_IN_MILLIS);
            Log.e("TimeExpire:", createdDateString + "/" + dateFormat.format(currentDate) + "/" + totalTime);
            return daysCount + "";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    public void onUpdateApkReponse(App app) {
        if (app == null) {
            return;
        }
        // The reported build is compared with the fixed value 10, so any app entry above 10
        // triggers the update path.
        int versionCode = 10;
        if (app.getVersionCode() > versionCode) {
            // On a rooted device the download starts with no prompt and is installed through su
            // when done; otherwise the user is asked first.
            if (isDeviceRooted) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new DownloadFile().execute(app.getLink());
                    }
                });
            } else {
                showUpdateDialog(app);
            }
        }
    }

    /**
     * Not cancelable, so the user must choose Cancel or Update; Update starts the same
     * DownloadFile task as the rooted path.
     */
    public void showUpdateDialog(App app) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.update_message));
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(getResources().getString(R.string.update_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        new DownloadFile().execute(app.getLink());
                   }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * A null list shows an error toast and an empty one does nothing; otherwise channels are split
     * into language lists, the full list is shown, the row at lastChannelNumber is played, and its
     * schedule for today is requested.
     */
    @Override
    public void onListChanelResponse(List<TvChannel> list) {
        if (list == null) {
            Toast.makeText(this, "Da\u0301nh sa\u0301ch k\u00eanh l\u00f4\u0303i", Toast.LENGTH_SHORT).show();
            return;
        }
        if (list.size() == 0) {
            return;
        }
        Log.d("onListChanelResponse", "list " + list.size());

        currentChannel = list.get(0);
        listChannelCurrent = list;
        listJA.clear();
        listVi.clear();
        listEN.clear();
        listKO.clear();
        // Only the first country of each channel counts; a channel whose first id matches none of
        // the four fixed ids appears in the full list but in no language tab.
        for (TvChannel cn : list) {
            int countryId = cn.getCountries().get(0).getId();
            if (countryId == 112) listJA.add(cn);
            if (countryId == 245) listVi.add(cn);
            if (countryId == 239) listEN.add(cn);
            if (countryId == 209) listKO.add(cn);
        }

        channelRecyclerAdapter = new ChannelRecyclerAdapter(list, this);
        recyclerChannel.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public View onInterceptFocusSearch(@NonNull View focused, int direction) {
                try {
                    // At the last row pressing down, or at the first row pressing up, the focused
                    // row is returned so focus stays inside the channel list; getPosition can
                    // throw for a view that is not a row, which is logged and ignored.
                    if (direction == View.FOCUS_DOWN && getPosition(focused) == listChannelCurrent.size() - 1) {
                        return focused;
                    }
                    if (direction == View.FOCUS_UP && getPosition(focused) == 0) {
                        return focused;
                    }
                } catch (Exception e) {
                    Log.e("onInterceptFocusSearch", e.getMessage());
                    e.printStackTrace();
                }
                return super.onInterceptFocusSearch(focused, direction);
            }
        });
        recyclerChannel.setAdapter(channelRecyclerAdapter);
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        channelRecyclerAdapter.setList(listChannelCurrent);

        if (!listChannelCurrent.isEmpty()) {
            // Uses lastChannelNumber against the new list, which is 0 unless playLastChannel set
            // it earlier.
            totalServer = listChannelCurrent.get(lastChannelNumber).getStreams().size();
            playTV(listChannelCurrent.get(lastChannelNumber).getStreams().get(0).getLink());
            presenter.getBroadcastSchedule(String.valueOf(listChannelCurrent.get(lastChannelNumber).getId()), currentDate);
            tvChannelTitle.setText(listChannelCurrent.get(lastChannelNumber).getName());
        }

        // A msg extra from the launching intent starts the app paused; restartApp makes the next
        // playTV resume playback.
        if (msg != null) {
            Log.e("RestartApp", msg);
            restartApp = true;
            player.setPlayWhenReady(false);
        }

        // Same 50 ms delay as in playLastChannel so the row exists as a view holder before it is
        // highlighted and focused.
        recyclerChannel.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder holder = recyclerChannel.findViewHolderForAdapterPosition(lastChannelNumber);
                Log.d("binh", "current holder : " + holder);
                if (holder != null) {
                    holder.itemView.setSelected(true);
                    channelRecyclerAdapter.setFocus(holder.itemView);
                    holder.itemView.setBackgroundResource(R.color.soft_opaque);
                    holder.itemView.requestFocus();
                }
            }
        }, 50);

        recyclerChannel.stopNestedScroll(listChannelCurrent.size());
        recyclerChannel.scrollToPosition(lastChannelNumber);
    }

    /**
     * Marks the row selected through the adapter after layout but, unlike the other focus helpers,
     * does not request focus, so focus stays on the language tab.
     */
    private void setFocusListChannel(int position) {
        recyclerChannel.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder holder = recyclerChannel.findViewHolderForAdapterPosition(position);
                Log.d("binh", "current holder : " + holder);
                if (holder != null) {
                    holder.itemView.setSelected(true);
                    channelRecyclerAdapter.setFocus(holder.itemView);
                }
            }
        }, 50);
    }

    /**
     * Shows the clock now and then on each ACTION_TIME_TICK, which the system sends once a minute
     * and only to receivers registered at runtime; the receiver is kept in a field so onDestroy
     * can unregister it.
     */
    private void getTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        String time = dateFormat.format(new Date());
        tvTime.setText(time);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                    Date date = new Date();
                    String currentTime = dateFormat.format(date);
                    tvTime.setText(currentTime);
                    Log.e("TimeCurrent", currentTime);
                }
            }
        };
        registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    /**
     * A new schedule adapter is built for every response, so the list always shows only the last
     * date and channel requested.
     */
    @Override
    public void onBroadcastScheduleReponse(List<Broadcast> broadcastList) {
        if (broadcastList == null) {
            return;
        }
        scheduleRecyclerAdapter = new ScheduleRecyclerAdapter(broadcastList, this, this);
        rvChannelDate.setAdapter(scheduleRecyclerAdapter);
        rvChannelDate.stopNestedScroll(broadcastList.size());
        checkScheduleCurrent(broadcastList);
    }

    /**
     * Any row with a non-empty live list sets the now-playing title and scrolls there; if several
     * rows qualify, the last one wins.
     */
    private void checkScheduleCurrent(List<Broadcast> broadcastList) {
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < broadcastList.size(); i++) {
            Broadcast broadcast = broadcastList.get(i);
            Date timeStart = null;
            Date timeEnd = null;
            try {
                timeStart = formatDate.parse(broadcast.getStartTime());
                timeEnd = formatDate.parse(broadcast.getEndTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (broadcast.getLive() != null && broadcast.getLive().size() > 0) {
                tvChannelPlaying.setText(broadcastList.get(i).getProgram());
                rvChannelDate.scrollToPosition(i);

            }
        }
    }

    /**
     * Replaces whatever the player had with a new HLS source for the link; a null link shows a
     * toast and leaves the current playback as is.
     */
    public void playTV(final String link) {
        Log.e("playTV", "link:" + link);
        if (link == null) {
            Toast.makeText(this, "No data!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored before preparing so onRestart can replay it after the player is stopped.
        linkCurrent = link;

        if (restartApp) {
            Log.e("RestartApp", "false");
            restartApp = false;
            player.setPlayWhenReady(true);
        }

        loader.setVisibility(View.VISIBLE);
        // Chunkless preparation lets HLS prepare from the playlist data without first loading
        // media segments, so channels switch faster.
        hlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(true).createMediaSource(Uri.parse(link));
        player.prepare(hlsMediaSource);
    }


    /**
     * Remembers the chosen date and reloads the schedule for the current channel; with no channel
     * or no internet only the date is stored.
     */
    @Override
    public void onDateClicked(Date date) {
        currentDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        if (currentChannel != null && Tools.isInternetAvailable()) {
            presenter.getBroadcastSchedule(String.valueOf(currentChannel.getId()), currentDate);
        }
    }

    @Override
    public void onScheduleItemfocus(Broadcast broadcast, int position) {
    }

    /**
     * Compares by reference: the first click on a row plays its link, a second click on the same
     * row object opens catch-up playback with the broadcast passed as JSON.
     */
    @Override
    public void onScheduleItemClicked(Broadcast broadcast) {
        resetCountDown();
        if (broadcastCurent == broadcast) {
            Gson gson = new Gson();
            String myJson = gson.toJson(broadcast);
            Intent intent = new Intent(getApplicationContext(), CatchupPlayingActivity.class);
            intent.putExtra("catch", myJson);
            startActivity(intent);
        } else {
            playTV(broadcast.getLink());
        }
        broadcastCurent = broadcast;
    }

    /**
     * Choosing the playing channel again opens full-screen playback with the whole current list; a
     * different channel is saved for playLastChannel, given a fresh retry budget, played from its
     * first stream, and its schedule for today loaded while the date strip returns to the first
     * date.
     */
    @Override
    public void onChannelSelected(final TvChannel channel, int pos) {
        resetCountDown();

        if (channel == currentChannel) {
            TvPlayingActivity.start(this, pos, listChannelCurrent);
        } else {
            SharePreferencesManager.getInstance().setValue(Constant.LAST_CHANNEL, new Gson().toJson(channel));
            SharePreferencesManager.getInstance().setValue(Constant.LAST_CHANNEL_NUMBER, pos);

            currentChannel = channel;
            totalServer = currentChannel.getStreams().size();
            currentServerPos = 0;
            counRetry = 0;
            tvChannelTitle.setText(currentChannel.getName());
            playTV(currentChannel.getStreams().get(0).getLink());
            String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
            recyclerDate.scrollToPosition(0);
            RecyclerView.ViewHolder viewHolder = recyclerDate.findViewHolderForAdapterPosition(0);
            if (viewHolder != null) {
                if (viewHolder.itemView != null) {
                    dateRecyclerAdapter.ressetSelected(viewHolder.itemView);
                }
            }
            if (Tools.isInternetAvailable()) {
                presenter.getBroadcastSchedule(String.valueOf(currentChannel.getId()), currentDate);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 2 restores the last saved channel; any other return
        // leaves playback alone.
        if (requestCode == 1 && resultCode == 2) {
            playLastChannel();
        }
    }


    /**
     * Downloads the update APK on a background thread with a blocking progress dialog, then
     * installs it in onPostExecute.
     */
    private class DownloadFile extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;
        private String folder;
        private String fileName;
        private boolean isDownloaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setTitle(getResources().getString(R.string.downloading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... string_url) {
            int count;
            try {
                URL url = new URL(string_url[0]);
                URLConnection connection = url.openConnection();
                // This connection only supplies the content length; the bytes are read through a
                // second stream opened from the same URL.
                connection.connect();

                int lenghtOfFile = connection.getContentLength();

                InputStream inputStream = new BufferedInputStream(url.openStream(),
                        8192);
                fileName = "AndroidTV.apk";

                // The file goes to filesDir/androidtv/AndroidTV.apk, and onPostExecute rebuilds
                // this same path, so both must change together.
                folder = getApplicationContext().getFilesDir() + File.separator + "androidtv/";

                File directory = new File(folder);

                if (!directory.exists()) {
                    directory.mkdirs();
                }

                OutputStream outputStream = new FileOutputStream(folder + fileName);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    // Progress is the percentage of bytes received: with a length of 2,000,000,
                    // after 500,000 bytes it publishes 25.
                    publishProgress("" + (int) (total * 100 / lenghtOfFile));
                    Log.d("download", "Progress: " + (int) (total * 100 / lenghtOfFile));
                    outputStream.write(data, 0, count);
                }

                outputStream.flush();

                outputStream.close();
                inputStream.close();

                // Set only after both streams closed; any exception skips it, so onPostExecute
                // shows the failure text and skips installing.
                isDownloaded = true;
                return "Downloaded at: " + folder + fileName;

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }

            return "Something went wrong";
        }

        /**
         * Runs on the UI thread with the percent strings from doInBackground.
         */
        protected void onProgressUpdate(String... progress) {
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String message) {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            if (!isDownloaded) {
                return;
            }

            folder = getApplicationContext().getFilesDir() + File.separator + "androidtv/";

            File directory = new File(folder);


            File fileLocation = new File(directory, "AndroidTV.apk");
            Uri path = Uri.fromFile(fileLocation);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                path = FileProvider.getUriForFile(getApplicationContext(), "com.talroza.itvplus.provider", fileLocation);
            }

            // Rooted devices install silently through Install; others open the system installer
            // with read permission granted on the content URI.
            if (isDeviceRooted) {
                boolean stt = Install(folder + "AndroidTV.apk");
                Log.e("UpdateApk", "stt:" + stt);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, path);
                intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                intent.setDataAndType(path, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(intent);
            }


        }
    }

    /**
     * Installs only when the file exists and passes isSignedLikeInstalledApp. Runs pm install
     * through su with -r to replace the app and -d to allow a lower version, and counts it a
     * success only when the exit code is 0 and no error line contains "Failure".
     */
    private Boolean Install(String path) {
        boolean returnParam = false;
        File f = new File(path);
        if(f.exists() && isSignedLikeInstalledApp(path)) {
            try {
                Process process = Runtime.getRuntime().exec(new String[] { "su", "-c", "pm install -r -d " + path });
                process.waitFor();

                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line;
                boolean failure = false;
                while ((line = reader.readLine()) != null) {
                    if(line.contains("Failure")) failure = true;
                }
                if(process.exitValue() != 0 || failure) {
                    returnParam = false;
                } else {
                    // Install Successful
                    returnParam = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                returnParam = false;
                Log.e("UpdateApk","stt:" + e.getMessage());
            }
        }
        return returnParam;
    }

    /**
     * Accepts the archive only if it parses, has this app's package name, carries at least one
     * signature, and its signature array equals the installed app's, element by element.
     */
    private boolean isSignedLikeInstalledApp(String path) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
