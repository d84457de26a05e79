/*
 * Full-screen video preview: onCreate reads a video id from the launching intent, gives the player
 * a controller titled with the current content's name, and asks the server for a playback URL,
 * which the callback hands to the player on the UI thread. A self-reposting handler keeps the
 * action bar hidden while the screen is kept awake. The lifecycle callbacks pause, resume and
 * release the player, and onDestroy also stops the handler loop.
 */
package cn.cyronex.iat3.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import com.dueeeke.videoplayer.player.VideoView;

import java.util.HashMap;

public class VidoePreViewActivity extends BaseActivity {

    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.act_data_video)
    VideoView actDataVideo;

    private IatApplication iApp;

    private long id;//视频id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.video_preview_activity);
        ButterKnife.inject(this);
        getSupportActionBar().hide();

        iApp = (IatApplication) getApplication();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        // A missing extra yields 0, which the guard below treats as no video, so nothing is loaded
        // and the hide loop never starts.
        id = intent.getLongExtra("id", 0);

        if (id > 0) {
            handler2.sendEmptyMessage(1);

            VideoColler coller = new VideoColler(this);
            // The title is set only when the shared current Act has content with a non-empty name;
            // otherwise setTitle is skipped.
            if (Act.current != null && Act.current.getContent() != null && Utils.isNoEmpty(Act.current.getContent().getContentName())) {
                coller.setTitle(Act.current.getContent().getContentName());
            }
            actDataVideo.setVideoController(coller);
            getFileUrl(id);

        }

    }

    @OnClick(R.id.img_back)
    public void onViewClicked() {
        finish();
    }

    /**
     * 监听返回键
     */
    @Override
    public void onBackPressed() {
        // The player gets the first claim on the back key; only when it reports the press as
        // unhandled does the normal back action close the screen.
        if (!actDataVideo.onBackPressed()) {
            super.onBackPressed();
        }

    }

    /**
     * 定时隐藏标题栏
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getSupportActionBar().isShowing()) {
                getSupportActionBar().hide();
            }
            sendEmptyMessageDelayed(1, 500);
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        actDataVideo.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        actDataVideo.pause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        actDataVideo.release();
        // Removing all messages ends the repost chain; without it the handler would keep running
        // after the activity is gone.
        handler2.removeCallbacksAndMessages(null);

    }

    /**
     * 获取ID播放地址
     * @param id
     */
    private void getFileUrl(long id) {

        CommunalProto.FileDownload getUrlReq = CommunalProto.FileDownload.newBuilder()
                .setId(id)
                .setIsResUrl(true)
                .build();
        // The request asks for a resource URL rather than the file itself and is wrapped with code
        // 200002, the same code the comment adapter uses for its avatar download.
        HashMap<String, Object> map = Utils.centerToBytes(200002, getUrlReq.toByteArray());

        MyHttpUtils.getInstance().getFileUrl(iApp, map, new MyHttpUtils.OnCenterFileListener2() {
            @Override
            public void onSuccess(String url) {
                VidoePreViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // An empty URL leaves the player idle.
                        if (Utils.isNoEmpty(url)) {
                            actDataVideo.setUrl(url);
                            actDataVideo.start();
                        }

                    }
                });
            }

            @Override
            public void onFailed() {

            }
        });

    }

}
