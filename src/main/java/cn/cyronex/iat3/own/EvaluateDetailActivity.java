/*
 * Shows the detail of one of the user's own evaluations. onCreate prepares a scratch directory and
 * requests the plan detail for the course and schedule held in OwnEvaluateBean.current; the
 * network callback posts the response to MyHandler, which calls initView on the main thread.
 * initView fills the header and inflates one row per dimension and one per subjective reply
 * question, rendering each question's content as text, image, video or HTML by mime type. Images,
 * HTML files and video URLs arrive asynchronously through downFile, downH5File and getFileUrl,
 * whose callbacks switch back to the UI thread. Collected video views follow the activity
 * lifecycle, and onDestroy deletes the scratch directory.
 */
package cn.cyronex.iat3.own;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.ImageViewActivity;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.course.VideoColler;
import cn.cyronex.iat3.own.adapter.MyTagAdapter;
import cn.cyronex.iat3.own.bean.OwnEvaluateBean;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.module.EvaluateTeach;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import cn.cyronex.iat3.view.FlowViewGroup;
import cn.cyronex.iat3.view.MyWebView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dueeeke.videoplayer.player.VideoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EvaluateDetailActivity extends BaseActivity {

    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.weidu)
    TextView weidu;
    @InjectView(R.id.date)
    TextView date;
    @InjectView(R.id.wenjuan)
    TextView wenjuan;
    @InjectView(R.id.second)
    TextView second;
    @InjectView(R.id.weidu_layout)
    LinearLayout weiduLayout;
    @InjectView(R.id.zhuguan_layout)
    LinearLayout zhuguanLayout;
    @InjectView(R.id.weidu_line1)
    View weiduLine1;
    @InjectView(R.id.weidu_title)
    TextView weiduTitle;
    @InjectView(R.id.weidu_line2)
    View weiduLine2;
    @InjectView(R.id.zhuguan_line1)
    View zhuguanLine1;
    @InjectView(R.id.zhuguan_title)
    TextView zhuguanTitle;
    @InjectView(R.id.zhuguan_line2)
    View zhuguanLine2;
    private IatApplication iApp;
    private SimpleDateFormat ymd;
    private MyHandler handler;
    /**
     * Scratch folder under the user data path where images and HTML files are cached; created in
     * onCreate and deleted in onDestroy.
     */
    private String lessonPath;
    /**
     * Every video player created by initView, kept so onPause, onResume and onDestroy can reach
     * them.
     */
    private final List<VideoView> videoViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before ButterKnife.inject can find the views, and
        // handler must exist before syncEvaluate, since the request's callbacks post to it.
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.evaluate_detail_activity);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplication();
        handler = new MyHandler(this);
        ymd = new SimpleDateFormat("yyyy/MM/dd");
        lessonPath = iApp.getUserDataPath() + "/wjtmp";
        Utils.makeDir(lessonPath);
        syncEvaluate();
    }

    private void syncEvaluate() {
        // Builds the detail request from the course id and schedule id of OwnEvaluateBean.current,
        // which must already be set when this activity starts.
        EvaluateTeach.EtPersonOwnEvalPlanDetailFindReq.Builder req=EvaluateTeach.EtPersonOwnEvalPlanDetailFindReq.newBuilder();
        EvaluateTeach.EtPerson.Builder b=EvaluateTeach.EtPerson.newBuilder();
        b.setCourseId(OwnEvaluateBean.current.getCourseId())
                .setEtScheduleId(OwnEvaluateBean.current.getEtScheduleId());
        HashMap<String, Object> params = Utils.centerToBytes(1210222, req.setEtPerson(b.build()).build().toByteArray());

        MyHttpUtils.getInstance().request(iApp, params, EvaluateTeach.EtPersonOwnEvalPlanDetailFindRes.class, new MyHttpUtils.OnDataListener<EvaluateTeach.EtPersonOwnEvalPlanDetailFindRes>() {
            @Override
            public void onSuccess(EvaluateTeach.EtPersonOwnEvalPlanDetailFindRes obj) {
                // what = 1 carries the response to MyHandler, which passes it to initView;
                // building the UI there keeps view work on the main thread.
                Message message = new Message();
                message.obj = obj;
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onFailed(int errorType) {
                // On failure, what = -1 is posted after one second and MyHandler only shows a
                // toast; no retry is made.
                handler.sendEmptyMessageDelayed(-1, 1000);
            }
        });
    }

    /**
     * Fills the header from both the response and OwnEvaluateBean.current, then appends the
     * dimension and subjective-question rows. Meant to run once per response: a second call would
     * add every row again.
     */
    private void initView(EvaluateTeach.EtPersonOwnEvalPlanDetailFindRes obj) {
        title.setText(obj.getTitle());
        weidu.setText(OwnEvaluateBean.current.getDimensionName());
        // Both times are epoch milliseconds formatted with ymd and joined by "~" into a single
        // range string.
        date.setText(ymd.format(new Date(OwnEvaluateBean.current.getStartTime())) + "~" + ymd.format(new Date(OwnEvaluateBean.current.getSumartyEndTime())));
        wenjuan.setText(obj.getContent().getContentName());
        second.setText(getString(obj.getAllowTwice()?R.string.opened:R.string.no_open));
        // 维度
        for (int i = 0; i < obj.getDimensionsCount(); i++) {
            EvaluateTeach.EtDimensionMsg m = obj.getDimensions(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.weidu_item, null);
            TextView nameScore = (TextView) linearLayout.findViewById(R.id.name_score);
            TextView data = (TextView) linearLayout.findViewById(R.id.data);
            View line = linearLayout.findViewById(R.id.line);
            // For a dimension named "Logic" with score 80, this yields "Logic : 80" followed by
            // the localized score suffix.
            nameScore.setText(m.getName() + " : " + m.getDimensionScore() + getString(R.string.score));
            data.setText(getString(R.string.reply_t) + " : " + m.getObjectiveScore() + getString(R.string.score) + "    +    " + getString(R.string.reply_t) + " : " + m.getSubjectiveScore() + getString(R.string.score));
            // Hides the divider of the last row only, so with three dimensions only row i = 2
            // loses it.
            if (i == obj.getDimensionsCount() - 1) {
                line.setVisibility(View.GONE);
            }
            linearLayout.setLayoutParams(params);
            // Inserting at index i keeps rows in response order, ahead of any children the layout
            // already has.
            weiduLayout.addView(linearLayout, i);
        }
        // 主观题
        for (int i = 0; i < obj.getReplyQuestionCount(); i++) {
            EvaluateTeach.EtReplyQuestion m = obj.getReplyQuestion(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.reply_label_item, null);
            TextView zhu_data_text = (TextView) linearLayout.findViewById(R.id.act_data_text);
            TextView nameScore = (TextView) linearLayout.findViewById(R.id.name_score);
            final ImageView zhu_data_iv = (ImageView) linearLayout.findViewById(R.id.act_data_iv);
            VideoView zhu_data_video = (VideoView) linearLayout.findViewById(R.id.act_data_video);
            MyWebView zhu_conduct_webview = (MyWebView) linearLayout.findViewById(R.id.data_wv);
            FlowViewGroup group = (FlowViewGroup) linearLayout.findViewById(R.id.group);
            View line = linearLayout.findViewById(R.id.line);
            // Every rendering branch below reads content.getData(): its mime type picks the view,
            // its data id names the cached file or URL request.
            final Content content = new Content(m.getContent(), "-1", iApp, iApp.getLastLocalDataId() + "");
            // Only the view matching the mime type is made visible; 1 shows the data as text, 2 an
            // image, 4 or 5 a video, 6 HTML. Any other type makes none visible here.
            if(content.getData().getMimeType() == 1){
                zhu_data_text.setVisibility(View.VISIBLE);
                zhu_data_text.setText(content.getData().getData());
            }else if(content.getData().getMimeType() == 2){
                zhu_data_iv.setVisibility(View.VISIBLE);
                // The cache file is named by data id with getData() as the suffix, so data id 42
                // with data "jpg" maps to lessonPath/42.jpg.
                File file = new File(lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData());
                // A missing or zero-length file is downloaded first; otherwise it is loaded from
                // disk, and Glide skips its own disk cache since the file is already local.
                if (!file.exists() || file.length() <= 0) {
                    downFile(file,content.getData().getDataId(),zhu_data_iv);
                } else {
                    Glide.with(iApp.getAppContext()).load(file).diskCacheStrategy(DiskCacheStrategy.NONE).into(zhu_data_iv);
                }
                zhu_data_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(EvaluateDetailActivity.this, ImageViewActivity.class);
                        // Passes the same cache path used above, and the image view as shared
                        // element, so the viewer opens with a transition from this thumbnail.
                        intent.putExtra("file", lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData());
                        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(EvaluateDetailActivity.this, zhu_data_iv, "sharedView");
                        startActivity(intent, compat.toBundle());

                    }
                });
            }else if(content.getData().getMimeType() == 5 || content.getData().getMimeType() == 4){
                zhu_data_video.setVisibility(View.VISIBLE);
                // The controller titled with the content name is attached before the URL is known;
                // getFileUrl sets the source later, and the player is registered in videoViews so
                // lifecycle calls reach it.
                VideoColler controller = new VideoColler(this);
                controller.setTitle(content.getContentName());
                zhu_data_video.setVideoController(controller);
                videoViews.add(zhu_data_video);
                getFileUrl(content,zhu_data_video);
            }else if(content.getData().getMimeType() == 6){
                zhu_conduct_webview.setVisibility(View.VISIBLE);
                WebSettings webSettings = zhu_conduct_webview.getSettings();
                // Pinch zoom stays on while the on-screen zoom buttons are hidden.
                webSettings.setBuiltInZoomControls(true);// 设置显示缩放按钮
                webSettings.setSupportZoom(true); // 支持缩放
                webSettings.setDisplayZoomControls(false);// 去除缩放按钮
                webSettings.setDefaultTextEncodingName("UTF-8");
                webSettings.setJavaScriptEnabled(true);
                // Storage type 25001 holds the HTML inline, prefixed with h5_head. Type 25000 is
                // read from a local file if it exists and is non-empty. Otherwise it is downloaded
                // first and then shown.
                if (content.getData().getStorageType() == 25001) {
                    zhu_conduct_webview.loadDataWithBaseURL(null,
                            getString(R.string.h5_head) + content.getData().getData(),
                            "text/html", "UTF-8", null);

                } else if (content.getData().getStorageType() == 25000) {
                    File h5File = new File(lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData());
                    if (h5File.exists() && h5File.length() > 0) {
                        // 读取html文件
                        zhu_conduct_webview.loadDataWithBaseURL(null,
                                Utils.readH5File(h5File.getAbsolutePath()),
                                "text/html", "UTF-8", null);
                    } else {
                        downH5File(h5File, content.getData().getDataId(), zhu_conduct_webview);
                    }
                }
            }
            // 关键字
            if (m.getWordsCount() <= 0) {
                group.setVisibility(View.GONE);
            } else {
                MyTagAdapter myTagAdapter = new MyTagAdapter(this);
                group.setAdapter(myTagAdapter);
                myTagAdapter.setData(m.getWordsList());
                myTagAdapter.notifyDataSetChanged();
            }
            nameScore.setText(getString(R.string.got_score) + " : " + m.getGotScore() + getString(R.string.score));
            if (i == obj.getReplyQuestionCount() - 1) {
                line.setVisibility(View.GONE);
            }
            linearLayout.setLayoutParams(params);
            zhuguanLayout.addView(linearLayout, i);
        }
        // A section with no rows loses its title and both divider lines, so no empty header is
        // left on screen.
        if (obj.getDimensionsCount() <= 0) {
            weiduTitle.setVisibility(View.GONE);
            weiduLine1.setVisibility(View.GONE);
            weiduLine2.setVisibility(View.GONE);
        }
        if (obj.getReplyQuestionCount() <= 0) {
            zhuguanTitle.setVisibility(View.GONE);
            zhuguanLine1.setVisibility(View.GONE);
            zhuguanLine2.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads the file with the given data id into file, then loads it into imageView. The
     * listener's onSuccess is not assumed to run on the main thread, so the Glide call is posted
     * with runOnUiThread. On failure nothing happens and the image stays empty.
     */
    private void downFile(final File file, long dataId, final ImageView imageView) {
        CommunalProto.FileDownload.Builder b = CommunalProto.FileDownload.newBuilder();
        b.setId(dataId);
        HashMap<String, Object> params = Utils.centerToBytes(200002, b.build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, params, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(iApp.getAppContext()).load(file).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
                    }
                });
            }

            @Override
            public void onFailed() {

            }
        });
    }

    private void downH5File(final File file, long dataId, final MyWebView webView) {
        // Same download request as downFile; on success the saved file is read back as text and
        // shown as HTML in webView.
        HashMap<String, Object> params = Utils.centerToBytes(200002,
                CommunalProto.FileDownload.newBuilder().setId(dataId).build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, params, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadDataWithBaseURL(null,
                                Utils.readH5File(file.getAbsolutePath()),
                                "text/html", "UTF-8", null);
                    }
                });
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Asks for a resource URL for the content's data id instead of the file bytes
     * (setIsResUrl(true)) and hands it to the player on the UI thread. An empty URL is ignored,
     * leaving the player without a source.
     */
    private void getFileUrl(final Content content, final VideoView dataVideo) {
        HashMap<String, Object> params = Utils.centerToBytes(200002,
                CommunalProto.FileDownload.newBuilder().setId(content.getData().getDataId()).setIsResUrl(true).build().toByteArray());
        MyHttpUtils.getInstance().getFileUrl(iApp, params, new MyHttpUtils.OnCenterFileListener2() {
            @Override
            public void onSuccess(final String fileUrl) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isNoEmpty(fileUrl)) {
                            dataVideo.setUrl(fileUrl);
                        }
                    }
                });
            }

            @Override
            public void onFailed() {

            }
        });
    }


    @OnClick(R.id.img_back)
    public void onViewClicked() {
        finish();
    }

    /**
     * Pauses every collected player, and onResume below resumes them, so playback follows the
     * activity's visibility.
     */
    @Override
    protected void onPause() {
        super.onPause();
        for (VideoView v : videoViews) {
            v.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (VideoView v : videoViews) {
            v.resume();
        }
    }

    /**
     * Releases all players, then deletes the scratch folder, so cached images and HTML never
     * outlive this screen; the next onCreate recreates the folder.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (VideoView v : videoViews) {
            v.release();
        }
        Utils.deleteDir(new File(lessonPath));
    }

    /**
     * Holds the activity only weakly, and messages arriving after it has been collected are
     * dropped. what = 1 carries the detail response; what = -1 marks a failed request.
     */
    private class MyHandler extends Handler {
        private WeakReference<EvaluateDetailActivity> activityWeakReference;

        public MyHandler(EvaluateDetailActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EvaluateDetailActivity activity = activityWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        // msg.obj is always the response object placed there by syncEvaluate's
                        // onSuccess.
                        EvaluateTeach.EtPersonOwnEvalPlanDetailFindRes obj = (EvaluateTeach.EtPersonOwnEvalPlanDetailFindRes) msg.obj;
                        initView(obj);
                        break;
                    case -1:
                        ToastUtils.showShortToast(getString(R.string.data_get_fail));
                        break;
                }
            }
        }
    }
}
