// Stand-in for DKPlayer's VideoView (com.dueeeke.videoplayer, not served here): plays a path or URL through android.media.MediaPlayer
// on a SurfaceView, under the controller the app sets, with start/pause/resume/release, full screen and back handling.
package com.dueeeke.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.controller.MediaPlayerControl;

public class VideoView extends FrameLayout implements MediaPlayerControl {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int PLAYER_NORMAL = 10;
    public static final int PLAYER_FULL_SCREEN = 11;

    private final FrameLayout container;
    private final RenderView renderView;
    private BaseVideoController controller;
    private MediaPlayer player;
    private String url;
    private int state = STATE_IDLE;
    private boolean fullScreen;
    private int savedUiFlags;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (controller != null && player != null && state >= STATE_PREPARED) {
                controller.setProgress((int) getDuration(), (int) getCurrentPosition());
            }
            if (state == STATE_PLAYING) {
                postDelayed(this, 500);
            }
        }
    };

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new FrameLayout(context);
        container.setBackgroundColor(0xFF000000);
        renderView = new RenderView(context);
        container.addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        renderView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player != null) {
                    player.setDisplay(holder);
                }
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
        });
    }

    /** A local file as "file:///..." or a network URL; a new URL drops the current playback. */
    public void setUrl(String url) {
        if (this.url != null && !this.url.equals(url)) {
            release();
        }
        this.url = url;
    }

    public void setVideoController(BaseVideoController c) {
        if (controller != null) {
            container.removeView(controller);
        }
        controller = c;
        if (c != null) {
            container.addView(c, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            c.setMediaPlayer(this);
            c.setPlayerState(fullScreen ? PLAYER_FULL_SCREEN : PLAYER_NORMAL);
            c.setPlayState(state);
        }
    }

    @Override
    public void start() {
        if (url == null || url.length() == 0) {
            return;
        }
        VideoViewManager.instance().setCurrent(this);
        if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_PLAYBACK_COMPLETED) {
            player.start();
            setState(STATE_PLAYING);
        } else if (state == STATE_IDLE || state == STATE_ERROR) {
            prepare();
        }
    }

    private void prepare() {
        releasePlayer();
        // The factory here returns a platform android.media.MediaPlayer, whereas in DKPlayer a
        // PlayerFactory creates the library's own AbstractPlayer from a Context.
        final MediaPlayer mp = VideoViewManager.playerFactory().createPlayer();
        player = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer m) {
                if (m != player) {
                    return;
                }
                setState(STATE_PREPARED);
                m.start();
                setState(STATE_PLAYING);
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer m, int width, int height) {
                renderView.setVideoSize(width, height);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                if (m == player) {
                    setState(STATE_PLAYBACK_COMPLETED);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer m, int what, int extra) {
                if (m == player) {
                    releasePlayer();
                    setState(STATE_ERROR);
                }
                return true;
            }
        });
        try {
            mp.setDataSource(getContext(), Uri.parse(url));
            if (renderView.getHolder().getSurface().isValid()) {
                mp.setDisplay(renderView.getHolder());
            }
            mp.setScreenOnWhilePlaying(true);
            setState(STATE_PREPARING);
            mp.prepareAsync();
        } catch (Exception e) {
            releasePlayer();
            setState(STATE_ERROR);
        }
    }

    @Override
    public void pause() {
        if (state == STATE_PLAYING) {
            player.pause();
            setState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (state == STATE_PAUSED) {
            player.start();
            setState(STATE_PLAYING);
        }
    }

    public void release() {
        if (fullScreen) {
            stopFullScreen();
        }
        releasePlayer();
        VideoViewManager.instance().clearCurrent(this);
        setState(STATE_IDLE);
    }

    private void releasePlayer() {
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

    /** true when full screen was left instead of the screen. */
    public boolean onBackPressed() {
        if (fullScreen) {
            stopFullScreen();
            return true;
        }
        return false;
    }

    private void setState(int s) {
        state = s;
        removeCallbacks(progress);
        progress.run();
        if (controller != null) {
            controller.setPlayState(s);
        }
    }

    public int getCurrentPlayState() {
        return state;
    }

    @Override
    public long getDuration() {
        return player != null && state >= STATE_PREPARED ? player.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return player != null && state >= STATE_PREPARED ? player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(long pos) {
        if (player != null && state >= STATE_PREPARED) {
            player.seekTo((int) pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    /** Moves the picture and its controller over the whole window and hides the system bars. */
    @Override
    public void startFullScreen() {
        Activity activity = activity();
        if (fullScreen || activity == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        removeView(container);
        decor.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        savedUiFlags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        fullScreen = true;
        if (controller != null) {
            controller.setPlayerState(PLAYER_FULL_SCREEN);
        }
    }

    @Override
    public void stopFullScreen() {
        Activity activity = activity();
        if (!fullScreen || activity == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.removeView(container);
        decor.setSystemUiVisibility(savedUiFlags);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullScreen = false;
        if (controller != null) {
            controller.setPlayerState(PLAYER_NORMAL);
        }
    }

    private Activity activity() {
        Context c = getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (state == STATE_PLAYING) {
            post(progress);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(progress);
    }

    /** Keeps the video's aspect ratio inside the space it is given. */
    private static class RenderView extends SurfaceView {
        private int videoWidth, videoHeight;

        RenderView(Context context) {
            super(context);
        }

        void setVideoSize(int w, int h) {
            videoWidth = w;
            videoHeight = h;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = getDefaultSize(videoWidth, widthMeasureSpec);
            int h = getDefaultSize(videoHeight, heightMeasureSpec);
            if (videoWidth > 0 && videoHeight > 0) {
                if (videoWidth * h > w * videoHeight) {
                    h = w * videoHeight / videoWidth;
                } else {
                    w = h * videoWidth / videoHeight;
                }
            }
            setMeasuredDimension(w, h);
        }
    }
}
