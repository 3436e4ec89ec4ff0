/*
 * Builds a bottom bar in code, holding a play/pause button and a title, and adds itself to the
 * anchor view when shown. show attaches the view if it is detached, relabels the button from the
 * player, gives the button focus and schedules the hide again. hide removes the view from the
 * anchor. setAnchorView has to be called before show, and setMediaPlayer before show or any button
 * press, because both fields are used directly.
 */
package com.talroza.itvplus.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The VLC screen's controller: the channel title and a play/pause button over the bottom of the
 * anchor view. It hides itself after the timeout given to show.
 */
public class VideoControllerView extends FrameLayout {
    /**
     * In milliseconds, so show() with no argument hides the bar after three seconds.
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    private MediaPlayerControl player;
    private ViewGroup anchor;
    private final TextView tvTitle;
    private final Button btnPause;
    /**
     * A single instance, so removeCallbacks in show can find and cancel the pending hide.
     */
    private final Runnable hideRunnable = this::hide;

    /**
     * The calls a player must offer the controller. This bar itself uses only isPlaying, start and
     * pause.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();
    }

    public VideoControllerView(Context context) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        // Black at alpha 0xCC, so the bar is mostly opaque.
        bar.setBackgroundColor(0xCC000000);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        btnPause = new Button(context);
        btnPause.setOnClickListener(v -> {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            // The label is read back from the player after the call, so it shows what the player
            // reports rather than what was asked.
            updatePausePlay();
        });
        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.WHITE);
        bar.addView(btnPause);
        bar.addView(tvTitle);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    public void setAnchorView(ViewGroup view) {
        anchor = view;
    }

    public void setChannel(String title) {
        tvTitle.setText(title);
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    public void show(int timeout) {
        // Adds the view only when it has no parent, because adding a view that already has a
        // parent throws.
        if (getParent() == null) {
            anchor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        updatePausePlay();
        btnPause.requestFocus();
        // Cancelling the pending hide first makes every show restart the timeout. Example: show at
        // 0 ms and again at 2000 ms hides at 5000 ms with the default.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, timeout);
    }

    private void hide() {
        if (anchor != null) {
            anchor.removeView(this);
        }
    }

    private void updatePausePlay() {
        btnPause.setText(player.isPlaying() ? "Pause" : "Play");
    }
}
