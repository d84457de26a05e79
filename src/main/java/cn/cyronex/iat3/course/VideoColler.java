/*
 * Builds the playback controls and keeps them in step with the player and the user. The
 * constructor lays out a top bar with the title and a bottom bar with play/pause, current time, a
 * seek bar, total time and full screen, then wires their listeners to mMediaPlayer from
 * BaseVideoController. The player drives the display through setProgress and the two state
 * callbacks. A drag on the bar sets the tracking flag, which stops playback updates from moving
 * the thumb until release; on release the player seeks. Every seek bar change is also forwarded to
 * the optional ProgressCallback.
 */
package cn.cyronex.iat3.course;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.cyronex.iat3.course.view.ProgressCallback;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.player.VideoView;

import java.util.Locale;

/**
 * The controls laid over a VideoView: the title on top; play/pause, times, a progress bar of 0 to
 * 1000 and full screen below. A tap on the picture shows or hides them. When seeking is switched
 * off (setProgressE(false)) the bar only shows the progress. Every progress change, also the ones
 * from playback, goes to the ProgressCallback.
 */
public class VideoColler extends BaseVideoController {

    /**
     * Scale of the bar: a position maps to position * MAX / duration, so 30000 ms of a 120000 ms
     * video gives 250.
     */
    private static final int MAX = 1000;

    private final TextView titleView;
    private final TextView playView;
    private final TextView currView;
    private final TextView totalView;
    private final TextView fullView;
    private final SeekBar seekBar;
    private final LinearLayout topBar;
    private final LinearLayout bottomBar;
    private ProgressCallback progressCallback;
    /**
     * True only between the start and stop of a touch on the bar; setProgress skips its updates
     * meanwhile so the thumb stays where the user holds it.
     */
    private boolean tracking;

    public VideoColler(Activity context) {
        super(context);
        // 8 dp turned into pixels by the screen density, e.g. 16 px at density 2.0.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        topBar = new LinearLayout(context);
        topBar.setBackgroundColor(0x66000000);
        topBar.setPadding(pad, pad, pad, pad);
        titleView = text(context, "");
        topBar.addView(titleView);
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        bottomBar = new LinearLayout(context);
        bottomBar.setBackgroundColor(0x66000000);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setPadding(pad, pad, pad, pad);
        playView = text(context, "\u25B6");
        currView = text(context, "00:00");
        totalView = text(context, "00:00");
        fullView = text(context, "全屏");
        seekBar = new SeekBar(context);
        seekBar.setMax(MAX);
        bottomBar.addView(playView);
        bottomBar.addView(currView);
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bottomBar.addView(totalView);
        bottomBar.addView(fullView);
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom bar's state decides for both, so the two bars always show or hide
                // together.
                int visibility = bottomBar.getVisibility() == VISIBLE ? GONE : VISIBLE;
                topBar.setVisibility(visibility);
                bottomBar.setVisibility(visibility);
            }
        });
        playView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While no player is attached the tap does nothing.
                if (mMediaPlayer == null) {
                    return;
                }
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                } else {
                    mMediaPlayer.start();
                }
            }
        });
        fullView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaPlayer == null) {
                    return;
                }
                if (mMediaPlayer.isFullScreen()) {
                    mMediaPlayer.stopFullScreen();
                } else {
                    mMediaPlayer.startFullScreen();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mMediaPlayer != null) {
                    // Only the time label follows a drag, as a preview: at progress 500 of a
                    // 120000 ms video it shows 60000 ms, "01:00". Multiplying before dividing
                    // keeps the precision.
                    currView.setText(time(mMediaPlayer.getDuration() * progress / MAX));
                }
                if (progressCallback != null) {
                    progressCallback.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                if (mMediaPlayer != null) {
                    // Seeking happens once, on release, not on every step of the drag.
                    mMediaPlayer.seekTo(mMediaPlayer.getDuration() * seekBar.getProgress() / MAX);
                }
            }
        });
    }

    private static TextView text(Activity context, String s) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(14);
        // 6 dp of side padding in pixels keeps neighbouring labels apart.
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, 0, pad, 0);
        return tv;
    }

    private static String time(long ms) {
        long s = ms / 1000;
        // Under an hour gives mm:ss, from 3600 s on h:mm:ss: 65000 ms gives "01:05", 3725000 ms
        // gives 3725 s, "1:02:05". Remainders are whole seconds; milliseconds are dropped.
        return s >= 3600 ? String.format(Locale.CHINA, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.CHINA, "%02d:%02d", s / 60, s % 60);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** false: the bar cannot be dragged (an unread video that must be watched through). */
    public void setProgressE(boolean progressE) {
        seekBar.setEnabled(progressE);
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        // Shows the pause sign only while playing, the play sign in every other state.
        playView.setText(playState == VideoView.STATE_PLAYING ? "\u275A\u275A" : "\u25B6");
    }

    @Override
    protected void onPlayerStateChanged(int playerState) {
        // Label tells what a tap will do: leave full screen when in it, enter it otherwise.
        fullView.setText(playerState == VideoView.PLAYER_FULL_SCREEN ? "退出全屏" : "全屏");
    }

    @Override
    public void setProgress(int duration, int position) {
        // A duration of zero or less is skipped, so the division below never gets a zero.
        if (tracking || duration <= 0) {
            return;
        }
        currView.setText(time(position));
        totalView.setText(time(duration));
        // The long cast keeps position * MAX from overflowing int: 3,000,000 ms times 1000 exceeds
        // the int range. Example: 45000 of 90000 ms gives 500.
        int progress = (int) ((long) position * MAX / duration);
        if (mCurrentPlayState == VideoView.STATE_PLAYBACK_COMPLETED) {
            // After completion the bar is forced full, even if the last reported position was
            // below the duration.
            progress = MAX;
        }
        seekBar.setProgress(progress);
    }
}
