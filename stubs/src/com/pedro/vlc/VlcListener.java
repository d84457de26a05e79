// Stand-in for pedroSG94's vlc-example-streamplayer VlcListener (com.pedro.vlc, not served here): playback started, or failed.
package com.pedro.vlc;

public interface VlcListener {
    void onComplete();

    void onError();
}
