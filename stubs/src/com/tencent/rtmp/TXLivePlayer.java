// Stand-in for Tencent LiteAV's TXLivePlayer (com.tencent.rtmp; the served LiteAV AAR throws VerifyError on the JVM and needs its .so).
// Plain stand-in: a player facade that hands the URL to android.media.MediaPlayer, draws on the TXCloudVideoView and reports
// LiteAV's event codes: 2004 playing, 2006 ended, -2301 connection lost (sent after a reconnect wait, as the real player does).
package com.tencent.rtmp;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * startPlay returns 0 for any non-empty URL, even when setDataSource throws, and reports that
 * failure as event -2301 after three seconds. The type argument and clearLastFrame are ignored,
 * and every event carries an empty Bundle. onNetStatus is never called, unlike LiteAV, which
 * reports network status periodically. Events are posted to the main looper, and stopPlay() or a
 * new startPlay() drops any not yet delivered. The view's surface callback binds the display when
 * the surface is created and detaches it when it is destroyed, so setPlayerView may come before or
 * after startPlay.
 */
public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    private static final int PLAY_EVT_PLAY_BEGIN = 2004;
    private static final int PLAY_EVT_PLAY_END = 2006;
    private static final int PLAY_ERR_NET_DISCONNECT = -2301;
    private static final long RECONNECT_WAIT_MS = 3000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private TXCloudVideoView view;
    private ITXLivePlayListener listener;
    private int renderMode;
    private boolean playing;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            bindSurface();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (player != null) {
                player.setDisplay(null);
            }
        }
    };

    public TXLivePlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /** 0 fills the view, 1 fits the whole picture inside it. */
    public void setRenderMode(int mode) {
        renderMode = mode;
        bindSurface();
    }

    public void setPlayerView(TXCloudVideoView view) {
        if (this.view != null) {
            this.view.getHolder().removeCallback(surfaceCallback);
        }
        this.view = view;
        if (view != null) {
            view.getHolder().addCallback(surfaceCallback);
        }
        bindSurface();
    }

    public boolean isPlaying() {
        return playing;
    }

    public int startPlay(String url, int type) {
        if (url == null || url.length() == 0) {
            return -1;
        }
        stopPlay(true);
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        playing = true;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer m) {
                if (m != player) {
                    return;
                }
                m.start();
                event(PLAY_EVT_PLAY_BEGIN, 0);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                if (m == player) {
                    stopPlay(true);
                    event(PLAY_EVT_PLAY_END, 0);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer m, int what, int extra) {
                if (m == player) {
                    stopPlay(true);
                    event(PLAY_ERR_NET_DISCONNECT, RECONNECT_WAIT_MS);
                }
                return true;
            }
        });
        try {
            mp.setDataSource(context, Uri.parse(url));
            bindSurface();
            mp.prepareAsync();
        } catch (Exception e) {
            stopPlay(true);
            event(PLAY_ERR_NET_DISCONNECT, RECONNECT_WAIT_MS);
        }
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        playing = false;
        handler.removeCallbacksAndMessages(null);
        MediaPlayer mp = player;
        player = null;
        if (mp != null) {
            try {
                mp.stop();
            } catch (IllegalStateException ignored) {
            }
            mp.release();
        }
        return 0;
    }

    private void bindSurface() {
        if (player == null || view == null || !view.getHolder().getSurface().isValid()) {
            return;
        }
        try {
            player.setDisplay(view.getHolder());
            player.setVideoScalingMode(renderMode == 1 ? MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT
                    : MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        } catch (IllegalStateException ignored) {
        }
    }

    private void event(final int event, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPlayEvent(event, new Bundle());
                }
            }
        }, delay);
    }
}
