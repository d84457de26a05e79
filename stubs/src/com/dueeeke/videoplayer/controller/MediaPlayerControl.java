// Stand-in for DKPlayer's MediaPlayerControl (com.dueeeke.videoplayer, not served here): what a controller may ask of its VideoView.
package com.dueeeke.videoplayer.controller;

public interface MediaPlayerControl {
    void start();

    void pause();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long pos);

    boolean isPlaying();

    boolean isFullScreen();

    void startFullScreen();

    void stopFullScreen();
}
