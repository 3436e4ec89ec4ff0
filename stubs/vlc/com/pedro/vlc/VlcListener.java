// Stand-in for the VLC player library's listener (com.pedro.vlc), which no reachable registry
// serves: only the callbacks that VLCPlayVideoActivity implements.
package com.pedro.vlc;

import org.videolan.libvlc.MediaPlayer;

public interface VlcListener {
    void onComplete();

    void onError();

    void onBuffering(MediaPlayer.Event event);
}
