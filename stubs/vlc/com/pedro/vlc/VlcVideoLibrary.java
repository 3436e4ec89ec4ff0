// Stand-in for the VLC player library (com.pedro.vlc), which no reachable registry serves and
// whose native player can't run here. It renders nothing: it remembers the link, the options,
// whether it plays and the position, and tells its listener when it starts playing.
package com.pedro.vlc;

import android.content.Context;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class VlcVideoLibrary {
    private final VlcListener listener;
    private List<String> options = new ArrayList<>();
    private String link;
    private boolean playing;
    private float position;

    public VlcVideoLibrary(Context context, VlcListener listener, SurfaceView surfaceView) {
        this.listener = listener;
    }

    public void setOptions(List<String> options) {
        this.options = new ArrayList<>(options);
    }

    public List<String> getOptions() {
        return options;
    }

    public String getLink() {
        return link;
    }

    public void play(String endPoint) {
        link = endPoint;
        position = 0;
        playing = true;
        // Here onComplete runs at once, inside play, and onError and onBuffering are never called,
        // unlike the library, which calls these from its player's Playing, error and buffering
        // events.
        listener.onComplete();
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
        position = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** A live stream has no length. */
    public long getLength() {
        return 0;
    }

    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = position;
    }
}
