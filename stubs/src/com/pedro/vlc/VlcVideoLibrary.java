// Stand-in for pedroSG94's VlcVideoLibrary (com.pedro.vlc, not served here; the real one needs libvlc's native .so). Plain stand-in:
// plays the URL through android.media.MediaPlayer on the SurfaceView.
package com.pedro.vlc;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceView;

import java.util.List;

/**
 * play() releases any previous MediaPlayer and prepares a new one asynchronously, calling
 * onComplete once it starts. isPlaying() turns true at play() itself, and only stop() or an error
 * clears it. The SurfaceView is attached only if its surface is already valid at that moment.
 */
public class VlcVideoLibrary {
    private final Context context;
    private final VlcListener listener;
    private final SurfaceView surfaceView;
    private MediaPlayer player;
    private boolean playing;

    public VlcVideoLibrary(Context context, VlcListener listener, SurfaceView surfaceView) {
        this.context = context;
        this.listener = listener;
        this.surfaceView = surfaceView;
    }

    /** libvlc's command-line options mean nothing to MediaPlayer, so there is nothing to keep. */
    public void setOptions(List<String> options) {
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play(String url) {
        stop();
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        playing = true;
        try {
            mp.setDataSource(context, Uri.parse(url));
            if (surfaceView != null && surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
                mp.setDisplay(surfaceView.getHolder());
            }
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer m) {
                    if (m != player) {
                        return;
                    }
                    m.start();
                    listener.onComplete();
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer m, int what, int extra) {
                    if (m == player) {
                        stop();
                        listener.onError();
                    }
                    return true;
                }
            });
            mp.prepareAsync();
        } catch (Exception e) {
            stop();
            listener.onError();
        }
    }

    public void stop() {
        playing = false;
        MediaPlayer mp = player;
        player = null;
        if (mp != null) {
            try {
                mp.stop();
            } catch (IllegalStateException ignored) {
            }
            mp.release();
        }
    }
}
