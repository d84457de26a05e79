// Stand-in for DKPlayer's BaseVideoController (com.dueeeke.videoplayer, not served here): the view a VideoView lays over its picture;
// the app's controller extends it and is told the play state, full-screen state and progress.
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseVideoController extends FrameLayout {
    protected MediaPlayerControl mMediaPlayer;
    protected int mCurrentPlayState;
    protected int mCurrentPlayerState;

    public BaseVideoController(Context context) {
        super(context);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaPlayer(MediaPlayerControl mediaPlayer) {
        mMediaPlayer = mediaPlayer;
    }

    /** One of VideoView.STATE_*. */
    public void setPlayState(int playState) {
        mCurrentPlayState = playState;
        onPlayStateChanged(playState);
    }

    /** VideoView.PLAYER_NORMAL or VideoView.PLAYER_FULL_SCREEN. */
    public void setPlayerState(int playerState) {
        mCurrentPlayerState = playerState;
        onPlayerStateChanged(playerState);
    }

    protected void onPlayStateChanged(int playState) {
    }

    protected void onPlayerStateChanged(int playerState) {
    }

    /** Called about twice a second while playing, and once when playback stops moving. Times in ms. */
    public void setProgress(int duration, int position) {
    }
}
