/*
 * Full-screen replay screen: reads the video address and title from the intent, hands a
 * VideoColler to the layout's VideoView and starts playback. The activity lifecycle is passed on
 * to the player: resume, pause and release follow onResume, onPause and onDestroy, and the back
 * key goes to the player first.
 */
package cn.cyronex.iat3.course;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import com.dueeeke.videoplayer.player.VideoView;

/**
 * Plays a lesson replay: the "path" extra is the video's address, "title" its name.
 */
public class VideoPreActivity extends BaseActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.activity_video_pre);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Keeps the screen from turning off while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String path = getIntent().getStringExtra("path");
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.video_pre_title)).setText(title);
        findViewById(R.id.video_pre_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoView = (VideoView) findViewById(R.id.video_pre_video);
        VideoColler coller = new VideoColler(this);
        coller.setTitle(title);
        videoView.setVideoController(coller);
        // Without an address only a toast appears; the player is never given a URL or started.
        if (Utils.isNoEmpty(path)) {
            videoView.setUrl(path);
            videoView.start();
        } else {
            ToastUtils.showShortToast("视频地址为空");
        }
    }

    @Override
    public void onBackPressed() {
        // The player gets the back key first; the activity closes only when the player does not
        // handle it.
        if (!videoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player when the screen is destroyed; after this the VideoView is not used
        // again.
        videoView.release();
    }
}
