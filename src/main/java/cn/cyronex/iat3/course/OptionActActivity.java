/*
 * Shows one choice question taken from the shared Act.current and lets the student answer it,
 * either as a plain activity or inside a live lesson when Persent.current is set. onCreate renders
 * the prompt (text, local image, video, or HTML), builds up to twelve option rows in two parallel
 * views (a scrolling list and a compact checkbox strip), and decides once whether replies are
 * allowed. The current choice is kept as a string of '0'/'1' flags in the content's cache, written
 * on every tap in original option order even when rows are shuffled, and both views read their
 * selected state back from it. Submitting sends that string over the live-lesson socket client or
 * an HTTP request, depending on act type. A background TimeThread drives a countdown through
 * MyHandler, and GroupEvent messages from EventBus close the screen or switch it into
 * extended-reply or graded display.
 */
package cn.cyronex.iat3.course;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.ImageViewActivity;
import cn.cyronex.iat3.ImageViewActivity2;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.Option;
import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.course.bean.GroupEvent;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.TPCallBack;
import cn.cyronex.iat3.home.HomePageFragment;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import cn.cyronex.iat3.view.MyWebView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dueeeke.videoplayer.player.VideoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles the header buttons (back, favorite, up/down, chat, submit, analysis) through its own
 * onClick; option boxes and images get their own anonymous listeners in onCreate.
 */
public class OptionActActivity extends BaseActivity implements View.OnClickListener {
    private IatApplication iApp;
    /**
     * Folder under the user data path for this course; prompt and option files inside it are named
     * "<dataId>.<data>", with the data string used as the file suffix.
     */
    private String lessonPath;
    @InjectView(R.id.act_data_iv)
    ImageView actDataIv;
    @InjectView(R.id.act_data_text)
    TextView actDataText;
    private Content content;
    @InjectView(R.id.act_data_video)
    VideoView actDataVideo;
    private Handler handler;
    /**
     * Absolute deadline in epoch milliseconds from Act.current.getLimitTime(); a value of 0 or
     * less means no time limit, otherwise it is compared with System.currentTimeMillis().
     */
    private long time;
    private TimeThread thread;
    @InjectView(R.id.num_title)
    TextView numTitle;
    @InjectView(R.id.score)
    TextView score;
    @InjectView(R.id.favorite)
    ImageView favorite;
    /**
     * Decided once in onCreate from act type, status, live session and deadline; it governs
     * whether option boxes are enabled and whether submit is shown.
     */
    private boolean canReply;
    /**
     * True when the act status is 4; only then are the earned score, correct answer and analysis
     * revealed.
     */
    private boolean declassify;
    /**
     * Usable screen height in pixels below the header; the option list is capped at half of it.
     */
    private int scheduleContentH;
    private Course course;
    @InjectView(R.id.all_lv)
    TextView allLv;
    @InjectView(R.id.submit2)
    TextView submit2;
    @InjectView(R.id.clazz_chat)
    ImageView clazzChat;
    /**
     * Running sum of measured option row heights, filled in by runnables posted after layout.
     */
    private int answerH;
    @InjectView(R.id.correct_tv)
    TextView correctTv;
    @InjectView(R.id.analysis)
    TextView analysis;
    @InjectView(R.id.clock)
    ImageView clock;
    @InjectView(R.id.limit_time)
    TextView limitTime;
    @InjectView(R.id.option_more)
    ImageView optionMore;
    @InjectView(R.id.data_wv)
    MyWebView dataWv;
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.up_down)
    ImageView upDown;
    @InjectView(R.id.input_name)
    TextView inputName;
    @InjectView(R.id.question_bg)
    RelativeLayout questionBg;
    @InjectView(R.id.question_cnt)
    TextView questionCnt;
    private boolean showOption;//是否显示选择
    /**
     * Cleared by shouldOverrideUrlLoading when the page navigates, so the next delayed openImage
     * call is skipped once instead of opening the viewer.
     */
    private boolean tiaozhuan=true;
    private String previewFile;
    /**
     * Distinct image sources reported by the page script, in discovery order; position i matches
     * the cached file tmp2/art<i>.png.
     */
    private List<String> images;
    /**
     * Whether the analysis text is collapsed to one ellipsized line; toggled by tapping it.
     */
    private Boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set and injected before any @InjectView field is touched below.
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.option_act_activity);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        System.out.println("********************Act3     " + System.currentTimeMillis());
        if (Persent.current != null){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Registration is paired with unregister in onDestroy; GroupEvent is delivered on the main
        // thread.
        EventBus.getDefault().register(this);
        iApp = (IatApplication) this.getApplication();
        // Created on the main thread so TimeThread ticks can update views from handleMessage.
        handler = new MyHandler(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        showOption = true;
        images = new ArrayList<>();

        //是否退回修改
        if (Act.current.getIsBack() == 1 && Act.current.getRebackToTime() > 0 && iApp.getServerTime() > Act.current.getRebackToTime()) {
            // Reached only when the act was returned for revision and the server clock is past its
            // return deadline; the flag is cleared and status recomputed so the canReply rules
            // below see the updated status.
            Act.current.setIsBack(0);
            Act.current.setStatus(iApp);
        }

        Glide.with(this)
                .load(R.drawable.option_more_icon)
                .into(optionMore);
        // Real screen height minus a 70dp header minus the navigation bar if one is shown; for
        // example 2340 px, density 3 (210 px) and a 126 px bar give 2004, so the list cap is 1002.
        scheduleContentH = getRealScreenHeight() - Utils.dp2px(70, this) - (checkDeviceHasNavigationBar() ? getNavigationBarHeight() : 0);

        lessonPath = iApp.getUserDataPath() + "/" + Act.current.getCourseId() + "/actFile";
        // For act type 20000 a reply needs status 1 or 2 and a live session in progress; any other
        // act type replies only in status 1.
        if (Act.current.getActType() == 20000) {
            if (Act.current.getStatus() == 1 || Act.current.getStatus() == 2) {
                if (Persent.current != null) {
                    canReply = true;
                } else {
                    canReply = false;
                }
            } else {
                canReply = false;
            }
        } else {
            if (Act.current.getStatus() == 1) {
                canReply = true;
            } else {
                canReply = false;
            }
        }
        declassify = Act.current.getStatus() == 4;
        content = Act.current.getContent();
        time = Act.current.getLimitTime();
        // A deadline already in the past blocks replies and no countdown thread is started; a
        // future one starts TimeThread, which ticks until it passes or the activity is destroyed.
        if (time > 0) {
            if (time > System.currentTimeMillis()) {
                if (thread == null) {
                    thread = new TimeThread();
                }
                thread.start();
            } else {
                canReply = false;
            }
        }
        // Uses the home page's cached course first and falls back to the local course table;
        // course stays null if neither has it, which onViewClicked checks.
        course = HomePageFragment.current.getCourse(Act.current.getCourseId());
        if (course == null) {
            Cursor cursor = iApp.getEachDBManager().rawQuery("course", null, "course_id = ?", new String[]{Act.current.getCourseId()}, null, null);
            if (cursor.moveToNext()) {
                course = new Course(cursor, iApp.getEachDBManager());
            }
            cursor.close();
        }
        favorite.setOnClickListener(this);
        analysis.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        submit2.setOnClickListener(this);
        clazzChat.setOnClickListener(this);
        upDown.setOnClickListener(this);
        clazzChat.setVisibility(Act.current.getGroupMode() == 1 ? View.VISIBLE : View.GONE);
        favorite.setImageResource(Act.current.getIsFavorite() == 1 ? R.drawable.favorited_act : R.drawable.favorite_act_no);

        // The prompt's mime type picks one view: 1 shows the data as text, 2 a local image file, 4
        // or 5 the video player, 6 a WebView with HTML.
        if (content.getData().getMimeType() == 1) {
            actDataText.setVisibility(View.VISIBLE);
            actDataText.setText(content.getData().getData());
        } else if (content.getData().getMimeType() == 2) {
            actDataIv.setVisibility(View.VISIBLE);
            previewFile = lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData();
            File file = new File(previewFile);
            // An empty or missing file shows the loading picture instead; no download is started
            // for the prompt image here.
            if (file.exists() && file.length() > 0) {
                Glide.with(iApp.getAppContext())
                        .load(file)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(actDataIv);
                // Tapping the picture opens the full-screen viewer, sharing the image through the
                // "sharedView" transition name.
                actDataIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OptionActActivity.this, ImageViewActivity.class);
                        intent.putExtra("file", lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData());
                        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(OptionActActivity.this, actDataIv, "sharedView");
                        startActivity(intent, compat.toBundle());
                    }
                });
            } else {
                actDataIv.setImageResource(R.drawable.s_pic_loading);
            }
        } else if(content.getData().getMimeType() == 5 || content.getData().getMimeType() == 4) {
            // Starts handler2's self-repeating loop, which keeps the action bar hidden while the
            // video player is on screen.
            handler2.sendEmptyMessage(1);
            actDataVideo.setVisibility(View.VISIBLE);
            VideoColler coller = new VideoColler(this);
            coller.setTitle(Act.current.getContent().getContentName());
            actDataVideo.setVideoController(coller);
            previewFile = lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData();
            File file = new File(previewFile);
            // The local file is played only for act type 20000; in every other case a playable
            // address is fetched from the server by getFileUrl, which also starts playback.
            if (file.exists() && file.length() > 0 && Act.current.getActType() == 20000) {
                actDataVideo.setUrl("file:///" + file.getAbsolutePath());
            } else {
                getFileUrl(content);
            }
        } else if (content.getData().getMimeType() == 6){
            dataWv.setVisibility(View.VISIBLE);
            WebSettings webSettings = dataWv.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setJavaScriptEnabled(true);
            // Storage type 25001 holds the HTML inline and is loaded with the R.string.h5_head
            // markup in front; 25000 means it is in a local file, read on the shared executor and
            // then loaded on the UI thread.
            if (content.getData().getStorageType() == 25001) {
                dataWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content.getData().getData(), "text/html","UTF-8", null);
            } else if (content.getData().getStorageType() == 25000) {
                final File h5File = new File(lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData());
                if (h5File.exists() && h5File.length() > 0) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            final String h5Text = Utils.readH5File(h5File.getAbsolutePath());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dataWv.loadDataWithBaseURL(null, h5Text,  "text/html","UTF-8", null);
                                }
                            });
                        }
                    };
                    // Without an executor the file-based page is never loaded and the WebView
                    // stays blank.
                    if (iApp.getExecutorService() != null) {
                        iApp.getExecutorService().execute(runnable);
                    }
                }
            }
            // The page script injected by addImageClickListner calls readImageUrl and openImage on
            // this object under the name "imagelistner".
            dataWv.addJavascriptInterface(new JavascriptInterface(OptionActActivity.this), "imagelistner");
            dataWv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A navigation caused by a hit on the page clears tiaozhuan, so the openImage
                    // call that the same tap triggers is ignored; the URL is then loaded inside
                    // this WebView rather than an external browser.
                    if (view.getHitTestResult() != null) {
                        tiaozhuan=false;
                    }
                    view.loadUrl(url);
                    return true;
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    //页面加载完成后注入图片监听
                    addImageClickListner();
                }
            });
        }
        // A score of 0 shows only the R.string.wj label; otherwise the multi- or single-choice
        // label is followed by the score.
        if (content.getScore() == 0) {
            numTitle.setText("[" + getString(R.string.wj) + "]");
        } else {
            if (content.getAllowMult() == 1) {
                numTitle.setText("[" + getString(R.string.mult_option) + "]" + "  " + content.getScore() + getString(R.string.score));
            } else {
                numTitle.setText("[" + getString(R.string.only_option) + "]" + "  " + content.getScore() + getString(R.string.score));
            }
        }
        // allowMult picks the selector6 drawable set for multiple choice or selector3 for single
        // choice, applied to both the list boxes and the compact strip.
        if (content.getAllowMult() == 1) {
            imga.setImageResource(R.drawable.checkbox_a_selector6);
            imgb.setImageResource(R.drawable.checkbox_b_selector6);
            imgc.setImageResource(R.drawable.checkbox_c_selector6);
            imgd.setImageResource(R.drawable.checkbox_d_selector6);
            imge.setImageResource(R.drawable.checkbox_e_selector6);
            imgf.setImageResource(R.drawable.checkbox_f_selector6);
            imgg.setImageResource(R.drawable.checkbox_g_selector6);
            imgh.setImageResource(R.drawable.checkbox_h_selector6);
            imgi.setImageResource(R.drawable.checkbox_i_selector6);
            imgj.setImageResource(R.drawable.checkbox_j_selector6);
            imgk.setImageResource(R.drawable.checkbox_k_selector6);
            imgl.setImageResource(R.drawable.checkbox_l_selector6);

            optionACBoximg.setImageResource(R.drawable.checkbox_a_selector6);
            optionBCBoximg.setImageResource(R.drawable.checkbox_b_selector6);
            optionCCBoximg.setImageResource(R.drawable.checkbox_c_selector6);
            optionDCBoximg.setImageResource(R.drawable.checkbox_d_selector6);
            optionECBoximg.setImageResource(R.drawable.checkbox_e_selector6);
            optionFCBoximg.setImageResource(R.drawable.checkbox_f_selector6);
            optionGCBoximg.setImageResource(R.drawable.checkbox_g_selector6);
            optionHCBoximg.setImageResource(R.drawable.checkbox_h_selector6);
            optionICBoximg.setImageResource(R.drawable.checkbox_i_selector6);
            optionJCBoximg.setImageResource(R.drawable.checkbox_j_selector6);
            optionKCBoximg.setImageResource(R.drawable.checkbox_k_selector6);
            optionLCBoximg.setImageResource(R.drawable.checkbox_l_selector6);
        } else {
            imga.setImageResource(R.drawable.checkbox_a_selector3);
            imgb.setImageResource(R.drawable.checkbox_b_selector3);
            imgc.setImageResource(R.drawable.checkbox_c_selector3);
            imgd.setImageResource(R.drawable.checkbox_d_selector3);
            imge.setImageResource(R.drawable.checkbox_e_selector3);
            imgf.setImageResource(R.drawable.checkbox_f_selector3);
            imgg.setImageResource(R.drawable.checkbox_g_selector3);
            imgh.setImageResource(R.drawable.checkbox_h_selector3);
            imgi.setImageResource(R.drawable.checkbox_i_selector3);
            imgj.setImageResource(R.drawable.checkbox_j_selector3);
            imgk.setImageResource(R.drawable.checkbox_k_selector3);
            imgl.setImageResource(R.drawable.checkbox_l_selector3);

            optionACBoximg.setImageResource(R.drawable.checkbox_a_selector3);
            optionBCBoximg.setImageResource(R.drawable.checkbox_b_selector3);
            optionCCBoximg.setImageResource(R.drawable.checkbox_c_selector3);
            optionDCBoximg.setImageResource(R.drawable.checkbox_d_selector3);
            optionECBoximg.setImageResource(R.drawable.checkbox_e_selector3);
            optionFCBoximg.setImageResource(R.drawable.checkbox_f_selector3);
            optionGCBoximg.setImageResource(R.drawable.checkbox_g_selector3);
            optionHCBoximg.setImageResource(R.drawable.checkbox_h_selector3);
            optionICBoximg.setImageResource(R.drawable.checkbox_i_selector3);
            optionJCBoximg.setImageResource(R.drawable.checkbox_j_selector3);
            optionKCBoximg.setImageResource(R.drawable.checkbox_k_selector3);
            optionLCBoximg.setImageResource(R.drawable.checkbox_l_selector3);
        }
        // insexs starts as the pool 0..n-1 that getRangeInt draws from; insexs2 records, for each
        // displayed row, which original option it shows.
        final List<Option> options = content.getOptions(iApp.getEachDBManager());
        insexs = new ArrayList<>();
        insexs2 = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            insexs.add(i);
        }
        optionView.setVisibility(View.VISIBLE);
        // Rows, boxes, labels and images are held in fixed arrays of twelve, so at most twelve
        // options can be shown; every loop below indexes them by row position.
        layouts = new RelativeLayout[12];
        layouts[0] = layoutA;
        layouts[1] = layoutB;
        layouts[2] = layoutC;
        layouts[3] = layoutD;
        layouts[4] = layoutE;
        layouts[5] = layoutF;
        layouts[6] = layoutG;
        layouts[7] = layoutH;
        layouts[8] = layoutI;
        layouts[9] = layoutJ;
        layouts[10] = layoutK;
        layouts[11] = layoutL;

        imgs = new ImageView[12];
        imgs[0] = imga;
        imgs[1] = imgb;
        imgs[2] = imgc;
        imgs[3] = imgd;
        imgs[4] = imge;
        imgs[5] = imgf;
        imgs[6] = imgg;
        imgs[7] = imgh;
        imgs[8] = imgi;
        imgs[9] = imgj;
        imgs[10] = imgk;
        imgs[11] = imgl;

        imgtvs = new TextView[12];
        imgtvs[0] = imgaTv;
        imgtvs[1] = imgbTv;
        imgtvs[2] = imgcTv;
        imgtvs[3] = imgdTv;
        imgtvs[4] = imgeTv;
        imgtvs[5] = imgfTv;
        imgtvs[6] = imggTv;
        imgtvs[7] = imghTv;
        imgtvs[8] = imgiTv;
        imgtvs[9] = imgjTv;
        imgtvs[10] = imgkTv;
        imgtvs[11] = imglTv;

        imgivs = new ImageView[12];
        imgivs[0] = imgaIv;
        imgivs[1] = imgbIv;
        imgivs[2] = imgcIv;
        imgivs[3] = imgdIv;
        imgivs[4] = imgeIv;
        imgivs[5] = imgfIv;
        imgivs[6] = imggIv;
        imgivs[7] = imghIv;
        imgivs[8] = imgiIv;
        imgivs[9] = imgjIv;
        imgivs[10] = imgkIv;
        imgivs[11] = imglIv;

        // Activation is set on all twelve boxes, including rows that stay hidden.
        if (canReply) { //可回复
            for (int i = 0; i < imgs.length; i++) {
                imgs[i].setActivated(true);
            }
        } else {
            for (int i = 0; i < imgs.length; i++) {
                imgs[i].setActivated(false);
            }
        }
        for (int i = 0; i < options.size(); i++) {
            layouts[i].setVisibility(View.VISIBLE);
            int index = i;
            //生成随机数
            if (Act.current.isOrderOption() && canReply) {
                index = getRangeInt();
            }
            final Option option = options.get(index);
            insexs2.add(index);
            imgs[i].setEnabled(canReply);
            if (option.getData().getMimeType() == 1) {
                imgtvs[i].setVisibility(View.VISIBLE);
                imgtvs[i].setText(option.getData().getData());
                imgivs[i].setVisibility(View.GONE);
            } else if (option.getData().getMimeType() == 2) {
                // Option images are decoded straight from the local file; a missing file with a
                // positive data id is downloaded and loaded into the row's image once it arrives.
                File file = new File(lessonPath + "/" + option.getData().getDataId() + "." + option.getData().getData());
                if (file.exists()) {
                    imgivs[i].setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                } else {
                    if (option.getData().getDataId() > 0) {
                        downFile(file, option.getData().getDataId(), imgivs[i]);
                    }
                }
                final int finalI = i;
                // The viewer gets every option image file that exists on disk, in original option
                // order, and opens at the position of the tapped one; it stays at 0 if that file
                // is not in the list.
                imgivs[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OptionActActivity.this, ImageViewActivity2.class);
                        ArrayList<String> files = new ArrayList<>();
                        for (int j = 0; j < options.size(); j++) {
                            Option option = options.get(j);
                            if (option.getData().getMimeType() == 2 && new File(lessonPath + "/" + option.getData().getDataId() + "." + option.getData().getData()).exists()) {
                                files.add(lessonPath + "/" + option.getData().getDataId() + "." + option.getData().getData());
                            }
                        }
                        int index = 0;
                        for (int j = 0; j < files.size(); j++) {
                            if (files.get(j).equals(lessonPath + "/" + option.getData().getDataId() + "." + option.getData().getData())) {
                                index = j;
                            }
                        }
                        intent.putExtra("files", files);
                        intent.putExtra("index", index);
                        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(OptionActActivity.this, imgivs[finalI], "sharedView");
                        startActivity(intent, compat.toBundle());
                    }
                });
            }
            imgs[i].setEnabled(canReply);
            // The saved choice is looked up by original option index, not row; the local cache
            // wins, else a submitted answer is copied into the cache first (unless the act was
            // returned). With cache "0010", the row showing option 2 is selected.
            if (canReply || (Act.current.isExtendReply() && !Utils.isNoEmpty(content.getAnswer().getData()))) {
                if (Utils.isNoEmpty(content.getCacheData())) {
                    imgs[i].setSelected(content.getCacheData().length() > index && content.getCacheData().charAt(index) == '1');
                } else {
                    if (Utils.isNoEmpty(content.getAnswer().getData()) && Act.current.getIsBack() == 0) {
                        content.setCache(iApp.getEachDBManager(), content.getAnswer().getData(), Act.current.getActId());
                        imgs[i].setSelected(content.getAnswer().getData().length() > index && content.getAnswer().getData().charAt(index) == '1');
                    }
                }
            } else {
                // When no reply is possible, the boxes show only the submitted answer; a null
                // answer leaves every box unselected.
                imgs[i].setSelected(content.getAnswer().getData() != null && content.getAnswer().getData().length() > index && content.getAnswer().getData().charAt(index) == '1');
            }
            imgs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped box is found by view id and toggled; single choice then clears
                    // every other box, so at most one stays selected.
                    for (int j = 0; j < imgs.length; j++) {
                        if (v.getId() == imgs[j].getId()) {
                            imgs[j].setSelected(!imgs[j].isSelected());
                            break;
                        }
                    }
                    if (Act.current.getContent().getAllowMult() == 0) { //单选题
                        for (int j = imgs.length - 1; j >= 0; j--) {
                            if (imgs[j].getId() != v.getId()) {
                                imgs[j].setSelected(false);
                            }
                        }
                    }
                    // Rebuilds the flag string, 6 long for up to six options and 12 otherwise,
                    // writing each row's state at its original index. With insexs2 = [2,0,3,1] and
                    // rows 0 and 3 ticked, c[2] and c[1] become '1', giving "011000"; rows with no
                    // option write '0' at their own position.
                    char[] c = new char[content.getOptionNum() <= 6 ? 6 : 12];
                    for (int j = 0; j < (content.getOptionNum() <= 6 ? 6 : 12); j++) {
                        if (j < insexs2.size()) {
                            c[insexs2.get(j)] = imgs[j].isSelected() ? '1' : '0';
                        } else {
                            c[j] = imgs[j].isSelected() ? '1' : '0';
                        }
                    }
                    String temp = new String(c);
                    // Every tap persists the string at once, so it survives leaving the screen and
                    // is what submit sends.
                    content.setCache(iApp.getEachDBManager(), temp, Act.current.getActId());
                }
            });
        }
        // Only on API 23 and later, while replying, scrolling hides the "more" indicator once the
        // last option's box is on screen.
        if (options.size() > 0 && canReply && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            optionView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    Rect scrollBounds = new Rect();
                    v.getHitRect(scrollBounds);
                    if (imgs[options.size() - 1].getLocalVisibleRect(scrollBounds)) {
                        optionMore.setVisibility(View.GONE);
                    } else {
                        optionMore.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // The compact strip mirrors the list boxes; the two hold separate selected states and stay
        // in step only through the cached string.
        imgs2 = new ImageView[12];
        imgs2[0] = optionACBoximg;
        imgs2[1] = optionBCBoximg;
        imgs2[2] = optionCCBoximg;
        imgs2[3] = optionDCBoximg;
        imgs2[4] = optionECBoximg;
        imgs2[5] = optionFCBoximg;
        imgs2[6] = optionGCBoximg;
        imgs2[7] = optionHCBoximg;
        imgs2[8] = optionICBoximg;
        imgs2[9] = optionJCBoximg;
        imgs2[10]=optionKCBoximg;
        imgs2[11]=optionLCBoximg;

        if (canReply) { //可回复
            for (int i = 0; i < imgs2.length; i++) {
                imgs2[i].setActivated(true);
            }
        } else {
            for (int i = 0; i < imgs2.length; i++) {
                imgs2[i].setActivated(false);
            }
        }
        // This loop runs over the content's option count rather than the loaded option list, and
        // maps each box to an original index through insexs2 only while replying.
        for (int i = 0; i < Act.current.getContent().getOptionNum(); i++) {
            imgs2[i].setVisibility(View.VISIBLE);
            int index = i;
            if (insexs2.size() > 0 && canReply) {
                index = insexs2.get(i);
            }
            final int finalI = i;
            imgs2[finalI].setEnabled(canReply);
            if (canReply || (Act.current.isExtendReply() && !Utils.isNoEmpty(content.getAnswer().getData()))) {
                if (Utils.isNoEmpty(content.getCacheData())) {
                    imgs2[finalI].setSelected(content.getCacheData().length() > index && content.getCacheData().charAt(index) == '1');
                } else {
                    if(Utils.isNoEmpty(content.getAnswer().getData()) && Act.current.getIsBack() == 0) {
                        content.setCache(iApp.getEachDBManager(), content.getAnswer().getData(), Act.current.getActId());
                        imgs2[finalI].setSelected(content.getAnswer().getData().length() > index && content.getAnswer().getData().charAt(index) == '1');
                    }
                }
            } else {
                imgs2[finalI].setSelected(content.getAnswer().getData() != null && content.getAnswer().getData().length() > index && content.getAnswer().getData().charAt(index) == '1');
            }
            // Same toggle and encode logic as the list boxes, reading the strip's own selected
            // states.
            imgs2[finalI].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < imgs2.length; j++) {
                        if (v.getId() == imgs2[j].getId()) {
                            imgs2[j].setSelected(!imgs2[j].isSelected());
                            break;
                        }
                    }
                    if (Act.current.getContent().getAllowMult() == 0) { //单选题
                        for (int j = imgs2.length - 1; j >= 0; j--) {
                            if (imgs2[j].getId() != v.getId()) {
                                imgs2[j].setSelected(false);
                            }
                        }
                    }
                    char[] c = new char[content.getOptionNum() <= 6 ? 6 : 12];
                    for (int j = 0; j < (content.getOptionNum() <= 6 ? 6 : 12); j++) {
                        if (j < insexs2.size()) {
                            c[insexs2.get(j)] = imgs2[j].isSelected() ? '1' : '0';
                        } else {
                            c[j] = imgs2[j].isSelected() ? '1' : '0';
                        }
                    }
                    String temp = new String(c);
                    content.setCache(iApp.getEachDBManager(), temp, Act.current.getActId());
                }
            });
        }
        // With no option rows the compact strip replaces the list and the up/down switch is
        // hidden.
        if (options.size() > 0) {
            optionView.setVisibility(View.VISIBLE);
            optionView2.setVisibility(View.GONE);
        } else {
            optionView.setVisibility(View.GONE);
            optionView2.setVisibility(View.VISIBLE);
            upDown.setVisibility(View.GONE);
        }

        // Submit also shows after replies have closed if extended reply is allowed and a cached
        // answer exists that was never submitted.
        if (canReply || (Act.current.isExtendReply() && Utils.isNoEmpty(content.getCacheData()) && !Utils.isNoEmpty(content.getAnswer().getData()))) {
            submit2.setVisibility(View.VISIBLE);
        } else {
            submit2.setVisibility(View.GONE);
            if (content.getScore() > 0) {

                // Grading details appear only when the act carries points; the answer panel is
                // shown when replies are closed or results are out.
                if (!canReply || declassify) {
                    optionAnswer.setVisibility(View.VISIBLE);
                }
                if (declassify) {
                    if (Utils.isNoEmpty(content.getAnalysis())) {
                        analysis.setVisibility(View.VISIBLE);
                        analysis.setText(getString(R.string.annotation) + ": " + content.getAnalysis());
                    }
                    score.setText(content.getGotScore() + getString(R.string.score));
                    // A positive earned score is shown in green as correct; zero points is shown
                    // in red and checked below for a correct answer.
                    if (content.getGotScore() > 0) {
                        correctTv.setText(getString(R.string.correct));
                        score.setTextColor(Color.parseColor("#00B215"));
                        answerIcon.setImageResource(R.drawable.s_good1);
                    } else {
                        // The submitted and correct strings are compared over the first optionNum
                        // characters and both must be at least that long; answer "0100" against
                        // correct "0100" with four options shows correct, anything shorter shows
                        // error.
                        if (content.getAnswer() != null && content.getCorrect() != null && Utils.isNoEmpty(content.getAnswer().getData())
                                && Utils.isNoEmpty(content.getCorrect().getData()) && content.getAnswer().getData().length() >= content.getOptionNum() && content.getCorrect().getData().length() >= content.getOptionNum()) {
                            boolean b = true;
                            for (int i = 0; i < content.getOptionNum(); i++) {
                                if (content.getAnswer().getData().charAt(i) != content.getCorrect().getData().charAt(i)) {
                                    b = false;
                                    break;
                                }
                            }
                            if (b) {
                                correctTv.setText(getString(R.string.correct));
                            } else {
                                correctTv.setText(getString(R.string.error));
                            }
                        } else {
                            correctTv.setText(getString(R.string.error));
                        }
                        score.setTextColor(Color.parseColor("#E44D5C"));
                        answerIcon.setImageResource(R.drawable.s_good3);
                    }
                    correctAnswer.setText(content.getCorrectsAbc());
                    allLv.setText(getString(R.string.no_have));
                } else {
                    answerIcon.setImageResource(R.drawable.s_good4);
                    score.setText(getString(R.string.no_score));
                    correctTv.setText(getString(R.string.wait_decrypt));
                    correctAnswer.setText(getString(R.string.no_have));
                }
            } else if(declassify){//没有分值
                if (Utils.isNoEmpty(content.getAnalysis())) {
                    analysis.setVisibility(View.VISIBLE);
                    analysis.setText(getString(R.string.annotation) + ": " + content.getAnalysis());
                }
                optionAnswer.setVisibility(View.VISIBLE);
                score.setText("");
                correctTv.setText(getString(R.string.wj));
                correctAnswer.setText(getString(R.string.no_have));
                allLv.setText(getString(R.string.no_have));
            }
        }

        // The clock and countdown appear only while replying; a deadline already passed disables
        // all twelve list boxes and hides submit unless extended reply is allowed.
        if (time > 0) {
            clock.setVisibility(canReply ? View.VISIBLE : View.GONE);
            limitTime.setVisibility(canReply ? View.VISIBLE : View.GONE);
            if (time <= System.currentTimeMillis()) {
                submit2.setVisibility(View.GONE);
                for (int i = 0; i < 12; i++) {
                    imgs[i].setEnabled(false);
                    imgs[i].setActivated(false);
                }
                if (Act.current.isExtendReply()) {
                    submit2.setVisibility(View.VISIBLE);
                }
            }
        }
        for (int i = 0; i < options.size(); i++) {
            final int finalI = i;
            // Posted runnables run after layout, when getHeight is valid; once the summed row
            // heights reach half of scheduleContentH the list is fixed at that height and scrolls.
            // With a 2000 px area and 300 px rows, the fourth row (1200) triggers a 1000 px cap.
            layouts[i].post(new Runnable() {
                @Override
                public void run() {
                    answerH += layouts[finalI].getHeight();
                    if ((scheduleContentH / 2) <= answerH) {
                        ViewGroup.LayoutParams param = optionView.getLayoutParams();
                        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        param.height = (scheduleContentH / 2);
                        optionView.setLayoutParams(param);
                    }
                }
            });
        }
        // Loads the question count for the badge in the background.
        getQuestionCnt();
        System.out.println("********************Act4     " + System.currentTimeMillis());
    }

    /**
     * option more是否显示
     */
    private void optionMoreShow() {
        // Uses the root view's hit rectangle; the indicator is shown when the last option's box is
        // not visible and left alone when there are no options or no reply is possible.
        Rect scrollBounds = new Rect();
        optionView.getRootView().getHitRect(scrollBounds);
        List<Option> options = content.getOptions(iApp.getEachDBManager());
        if (options.size() > 0 && canReply) {
            if (imgs[options.size() - 1].getLocalVisibleRect(scrollBounds)) {
                optionMore.setVisibility(View.GONE);
            } else {
                optionMore.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 注入js函数监听
     */
    private void addImageClickListner() {
        // 这块是通过JS代码动态添加了js监听
        dataWv.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++)  " + "{"
                + "window.imagelistner.readImageUrl(objs[i].src);"
                + "   objs[i].onclick=function()"
                + "   {   "
                + "window.imagelistner.openImage(this.src);"
                + "    }  "
                + "}"
                + "})()");
    }


    /**
     * Sources starting with "http" are downloaded to the path; anything else is treated as base64
     * image data and decoded into it. Work runs on the shared executor and is skipped if there is
     * none.
     */
    private void initImg(final String code, final String path) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (code.startsWith("http")) {
                    downNetFile(code, path);
                } else {
                    base64ToFile(code, path);
                }
            }
        };
        if (IatApplication.executorService != null) {
            IatApplication.executorService.execute(runnable);
        }
    }

    private void downNetFile(final String url, final String filePath) {
        MyHttpUtils.getInstance().download(url, filePath, new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String message) {
            }

            @Override
            public void onFailed() {
                // A failed download removes any partial file, so openImage's exists check will not
                // open a broken image.
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        });
    }

    /**
     * Returns true once the decoded bytes are written and false on any decoding or file error; the
     * stream is closed in finally even if the write fails.
     */
    public static boolean base64ToFile(String base64, String filePath) {
        byte[] buffer;
        try {
            // A URL-encoded "%2B" is turned back into "+" before decoding, since "+" is part of
            // the base64 alphabet.
            base64 = base64.replaceAll("%2B", "\\+");
            buffer = Base64.decode(base64, Base64.DEFAULT);
            for (int i = 0; i < buffer.length; i++) {
                if (buffer[i] < 0) {
                    buffer[i] += 256;
                }
            }
            //保存图片的路径
            OutputStream output = new FileOutputStream(filePath);
            try {
                output.write(buffer);
                output.flush();
            } finally {
                output.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private int getNavigationBarHeight() {
        Resources resources = this.getResources();
        // Reads the platform's navigation_bar_height dimension from system resources.
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Calls Display.getRealMetrics through reflection to get the full display height including
     * system bars; it returns 0 if the call fails.
     */
    private int getRealScreenHeight() {
        int height = 0;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Class c;
        try {
            //noinspection unchecked
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            height = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return height;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private boolean checkDeviceHasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources rs = this.getResources();
        // Starts from the platform config_showNavigationBar flag; the qemu.hw.mainkeys system
        // property, when set, overrides it: "1" means no on-screen bar and "0" forces one.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    public void hite(String s) {
        ToastUtils.showShortToast(s);
    }

    /**
     * A non-numeric act id ends the method without a request; otherwise the statistics request
     * goes out with code 5010602.
     */
    private void getQuestionCnt() {
        StudentProto.GetActStatisReq.Builder builder = StudentProto.GetActStatisReq.newBuilder();
        final long actId;
        try {
            actId = Long.parseLong(Act.current.getActId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        builder.addActIds(actId);
        StudentProto.GetActStatisReq req = builder.build();
        HashMap<String, Object> map = Utils.centerToBytes(5010602, req.toByteArray());
        MyHttpUtils.getInstance().request(iApp, map, StudentProto.GetActStatisRes.class, new MyHttpUtils.OnDataListener<StudentProto.GetActStatisRes>() {
            @Override
            public void onSuccess(StudentProto.GetActStatisRes data) {
                // Only the first statistic entry is used, and counts above 99 are shown as "99".
                if (data.getStatisCount() > 0) {
                    final StudentProto.ActStatisPb actStatisPb = data.getStatis(0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (actStatisPb.getQuestionCnt() <= 99) {
                                questionCnt.setText(actStatisPb.getQuestionCnt() + "");
                            } else {
                                questionCnt.setText("99");
                            }
                        }
                    });

                }
            }

            @Override
            public void onFailed(int code) {
            }
        });
    }

    /**
     * Requests the file with code 200002 and loads it into the given view on the UI thread; a
     * failed download leaves the view as it was.
     */
    private void downFile(final File file, long fileId, final ImageView imageView) {

        CommunalProto.FileDownload build = CommunalProto.FileDownload.newBuilder().setId(fileId).build();
        HashMap<String, Object> map = Utils.centerToBytes(200002, build.toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(iApp.getAppContext())
                                .load(file)
                                .error(R.drawable.s_pic_loading)
                                .placeholder(R.drawable.s_pic_loading)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView);
                    }
                });
            }

            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The video view gets the first chance to consume back; the activity finishes only when it
        // does not.
        if (!actDataVideo.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        actDataVideo.resume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        optionMoreShow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        actDataVideo.pause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.favorite:
                // Toggles the favorite flag between 0 and 1, persists it, and updates the icon
                // from the stored value.
                Act.current.setFavorite((Act.current.getIsFavorite() == 0) ? 1 : 0, iApp.getEachDBManager());
                favorite.setImageResource(Act.current.getIsFavorite() == 1 ? R.drawable.favorited_act : R.drawable.favorite_act_no);
                break;
            case R.id.up_down:
                // Switches between the full list and the compact strip; because each view keeps
                // its own selected state, the newly shown one is re-synced from the cached string,
                // falling back to the submitted answer.
                if(showOption){
                    showOption = false;
                    upDown.setImageResource(R.drawable.s_act_data_up);
                    optionView.setVisibility(View.GONE);
                    optionMore.setVisibility(View.GONE);
                    optionView2.setVisibility(View.VISIBLE);
                    for (int i = 0; i < content.getOptionNum(); i++) {
                        // Rows beyond the shuffle mapping use their own position as the original
                        // index.
                        int index = i < insexs2.size() ? insexs2.get(i) : i;
                        imgs2[i].setEnabled(canReply);
                        if (canReply || (Act.current.isExtendReply() && !Utils.isNoEmpty(content.getAnswer().getData()))) {
                            if (Utils.isNoEmpty(content.getCacheData())) {
                                imgs2[i].setSelected(content.getCacheData().length() > index && content.getCacheData().charAt(index) == '1');
                            } else {
                                if(Utils.isNoEmpty(content.getAnswer().getData())) {
                                    imgs2[i].setSelected(content.getAnswer().getData().length() > index && content.getAnswer().getData().charAt(index) == '1');
                                }
                            }
                        } else {
                            imgs2[i].setSelected(content.getAnswer().getData() != null && content.getAnswer().getData().length() > index && content.getAnswer().getData().charAt(index) == '1');
                        }
                    }
                } else {
                    showOption = true;
                    upDown.setImageResource(R.drawable.s_act_data_down);
                    optionView.setVisibility(View.VISIBLE);
                    optionView2.setVisibility(View.GONE);
                    for (int i = 0; i < content.getOptionNum(); i++) {
                        int index = i < insexs2.size() ? insexs2.get(i) : i;
                        imgs[i].setEnabled(canReply);
                        if (canReply || (Act.current.isExtendReply() && !Utils.isNoEmpty(content.getAnswer().getData()))) {
                            if (Utils.isNoEmpty(content.getCacheData())) {
                                imgs[i].setSelected(content.getCacheData().length() > index && content.getCacheData().charAt(index) == '1');
                            } else {
                                if(Utils.isNoEmpty(content.getAnswer().getData())) {
                                    imgs[i].setSelected(content.getAnswer().getData().length() > index && content.getAnswer().getData().charAt(index) == '1');
                                }
                            }
                        } else {
                            imgs[i].setSelected(content.getAnswer().getData() != null && content.getAnswer().getData().length() > index && content.getAnswer().getData().charAt(index) == '1');
                        }
                    }
                    optionMoreShow();
                }
                break;
            case R.id.clazz_chat:
                if (Act.current.getGroupMode() != 0) {
                    startActivity(new Intent(this, GroupChatActivity.class));
                } else {
                    hite(getString(R.string.no_group_chat));
                }
                break;
            case R.id.submit2:
                // Extended reply lets a submit through even after normal replies have closed.
                if (!canReply && !Act.current.isExtendReply()) {
                    hite(getString(R.string.closed_act));
                    return;
                }
                final String cacheAnswer = content.getCacheData();
                final String answer = content.getAnswer().getData();
                // A null string or all zeros of length 6 or 12 means nothing was chosen; an
                // unchanged resubmission of the already submitted answer is also refused.
                if(cacheAnswer == null || cacheAnswer.equals("000000") || cacheAnswer.equals("000000000000")) {
                    hite(getString(R.string.answer_null));
                    return;
                } else if(Utils.isNoEmpty(cacheAnswer) && Utils.isNoEmpty(answer) && cacheAnswer.equals(answer)) {
                    hite(getString(R.string.answer_no_edit));
                    return;
                }
                // Disabled to stop repeat submits; only the failure paths enable it again, since
                // success finishes the screen.
                submit2.setEnabled(false);
                // Act type 20000 is sent over the live lesson's socket client with event 302053
                // and the act's sequence number; every other type goes through an HTTP request
                // with code 501046 carrying act and content ids.
                if (Act.current.getActType() == 20000) {
                    LessonProto.SubmitAnswerReq.Builder builder = LessonProto.SubmitAnswerReq.newBuilder();
                    LessonProto.SubmitAnswerPb.Builder submitAnswerPb = LessonProto.SubmitAnswerPb.newBuilder();
                    CommunalProto.DataResourcePb.Builder dataResourcePb = CommunalProto.DataResourcePb.newBuilder();
                    submitAnswerPb.setNum(Act.current.getSeqNum());
                    dataResourcePb.setId(0);
                    dataResourcePb.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                    dataResourcePb.setMimeType(CommunalProto.MimeType2.MT_TEXT);

                    // The checks above already returned for a null or all-zero cache, so this
                    // always sends cacheAnswer.
                    dataResourcePb.setData(cacheAnswer == null || cacheAnswer.equals("000000") || cacheAnswer.equals("000000000000") ? answer : cacheAnswer);
                    dataResourcePb.setFileLen(0);
                    submitAnswerPb.setAnswer(dataResourcePb.build());
                    builder.setAnswer(submitAnswerPb.build());
                    final LessonProto.SubmitAnswerReq req = builder.build();
                    PersentLessonActivity.client.emit(302053, req.toByteArray(), null, new ProtoCallback(LessonProto.SubmitAnswerRes.class, new TPCallBack<LessonProto.SubmitAnswerRes>() {
                        @Override
                        public void onData(LessonProto.SubmitAnswerRes data, byte[] b, File file) {
                            if (data.hasScore()) {
                                // A score in the reply closes the act locally with that score
                                // before the answer is saved.
                                Act.current.close(iApp, data.getScore(), iApp.getLastStuId(), iApp.getUserDataPath() + "/" + Act.current.getCourseId() + "/actFile");
                            }
                            Act.current.setAnswer(iApp, cacheAnswer == null || cacheAnswer.equals("000000") || cacheAnswer.equals("000000000000") ? answer : cacheAnswer);
                            hite(getString(R.string.sub_succ));
                            finish();
                        }

                        @Override
                        public void oError(int error) {
                            hite(getString(R.string.sub_fail));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    submit2.setEnabled(true);
                                }
                            });
                        }
                    }));

                } else {
                    StudentProto.SubmitActAnswerReq.Builder builder = StudentProto.SubmitActAnswerReq.newBuilder();
                    StudentProto.ActAnswerPb.Builder builder1 = StudentProto.ActAnswerPb.newBuilder();
                    builder1.setActId(Long.parseLong(Act.current.getActId()));
                    builder1.setContentId(Long.parseLong(Act.current.getContent().getContentId()));
                    CommunalProto.DataResourcePb.Builder actAnswerPb = CommunalProto.DataResourcePb.newBuilder();
                    actAnswerPb.setId(0);
                    actAnswerPb.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                    actAnswerPb.setMimeType(CommunalProto.MimeType2.MT_TEXT);
                    actAnswerPb.setData(cacheAnswer == null || cacheAnswer.equals("000000") || cacheAnswer.equals("000000000000") ? answer : cacheAnswer);
                    builder1.setAnswer(actAnswerPb.build());
                    builder.setAnswer(builder1);
                    StudentProto.SubmitActAnswerReq req = builder.build();
                    HashMap<String, Object> map = Utils.centerToBytes(501046, req.toByteArray());
                    MyHttpUtils.getInstance().request(iApp, map, StudentProto.SubmitActAnswerRes.class, new MyHttpUtils.OnDataListener<StudentProto.SubmitActAnswerRes>() {
                        @Override
                        public void onSuccess(StudentProto.SubmitActAnswerRes data) {
                            Act.current.setAnswer(iApp, cacheAnswer == null || cacheAnswer.equals("000000") || cacheAnswer.equals("000000000000") ? answer : cacheAnswer);
                            hite(getString(R.string.sub_succ));
                            // A returned act is marked as no longer returned and its status
                            // recomputed after a successful resubmit.
                            if (Act.current.getIsBack() == 1) {
                                Act.current.setIsBack(0);
                                Act.current.setStatus(iApp);
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The list change runs on the UI thread because the home
                                    // page's new-act list backs its views.
                                    if (HomePageFragment.current.getNewActs().contains(Act.current)) {
                                        HomePageFragment.current.getNewActs().remove(Act.current);
                                    }
                                }
                            });
                            finish();
                        }

                        @Override
                        public void onFailed(int code) {
                            // Known server codes map to specific messages, any other code to a
                            // general failure; every failure re-enables submit.
                            if (code == 90007) { //该数据已经提交过，不需要重做
                                hite(getString(R.string.data_exist));
                            } else if (code == 10004) { //活动不是一个可参与的状态
                                hite(getString(R.string.closed_act));
                            } else if(code == 10006){ //答案已查分
                                hite(getString(R.string.answer_marked));
                            } else {
                                hite(getString(R.string.sub_fail));
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    submit2.setEnabled(true);
                                }
                            });
                        }
                    });
                }
                break;
            case R.id.analysis:
                // Each tap flips between the full analysis text and one ellipsized line.
                if (flag) {
                    flag = false;
                    analysis.setEllipsize(null);
                    analysis.setSingleLine(flag);
                } else {
                    flag = true;
                    analysis.setEllipsize(TextUtils.TruncateAt.END);
                    analysis.setSingleLine(flag);
                }
                break;
        }
    }

    @OnClick(R.id.question_bg)
    public void onViewClicked() {
        // Questions are unavailable when the course is unknown or it has term 0 and type 18000,
        // and also while a live session is running.
        if (course == null || (course.getTermId() == 0 && course.getCourseType() == 18000)) {
            ToastUtils.showShortToast(getString(R.string.local_no_question));
        } else {
            if (Persent.current == null) {
                Intent intent = new Intent(this, QuestionListActivity.class);
                intent.putExtra("id", Act.current.getActId());
                intent.putExtra("courseId", course.getCourseId());
                intent.putExtra("type", "act");
                startActivity(intent);
            } else {
                ToastUtils.showShortToast(getString(R.string.begin_no_question));
            }
        }
    }

    private void getFileUrl(Content content) {
        CommunalProto.FileDownload.Builder fileDownload = CommunalProto.FileDownload.newBuilder();
        fileDownload.setId(content.getData().getDataId());
        // Asks the server for a resource address instead of the file bytes; playback starts only
        // when a non-empty address comes back.
        fileDownload.setIsResUrl(true);
        HashMap<String, Object> map = Utils.centerToBytes(200002, fileDownload.build().toByteArray());
        MyHttpUtils.getInstance().getFileUrl(iApp, map, new MyHttpUtils.OnCenterFileListener2() {
            @Override
            public void onSuccess(final String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and WebView, stops the countdown thread, and drops queued messages
        // from both handlers, which also ends handler2's repeating loop.
        actDataVideo.release();
        dataWv.destroy();
        if (thread != null) {
            thread.stopTask();
            thread = null;
        }
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        handler2.removeCallbacksAndMessages(null);
    }

    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void readImageUrl(String url) {
            // A data URI loses its first 22 characters, the length of a "data:image/png;base64,"
            // prefix; http sources are kept and anything else is ignored.
            if (url.startsWith("data:image/")) {
                url = url.substring(22);
            } else if (url.startsWith("http")) {
            } else {
                url = null;
            }
            // Each distinct source is added once, and its list position fixes its cache file name,
            // so a source reported again is saved again under the same art<i>.png.
            if (url != null && !images.contains(url)) {
                images.add(url);
            }
            for (int i = 0; url != null && i < images.size(); i++) {
                if (images.get(i).equals(url)) {
                    initImg(url, iApp.getUserDataPath() + "/tmp2/art" + i + ".png");
                    break;
                }
            }
        }

        @android.webkit.JavascriptInterface
        public void openImage(final String clickimg) {
            // Waits 500 ms so a link navigation from the same tap can clear tiaozhuan first; in
            // that case the flag is reset and the viewer is not opened.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!tiaozhuan) {
                        tiaozhuan=true;
                    } else {
                        String imgUrl = null;
                        if (clickimg.startsWith("data:image/")) {
                            imgUrl = clickimg.substring(22);
                        } else if (clickimg.startsWith("http")) {
                            imgUrl = clickimg;
                        }
                        // An unmatched source falls back to index 0.
                        int index = 0;
                        for (int i = 0; imgUrl != null && i < images.size(); i++) {
                            if (images.get(i).equals(imgUrl)) {
                                index = i;
                                break;
                            }
                        }
                        // The viewer opens only if the tapped image is already saved; its list
                        // holds a path for every known image, including ones still downloading.
                        if(new File(iApp.getUserDataPath() + "/tmp2/art" + index + ".png").exists()) {
                            Intent intent = new Intent(OptionActActivity.this, ImageViewActivity2.class);
                            ArrayList<String> files = new ArrayList<>();
                            for (int j = 0; j < images.size(); j++) {
                                files.add(iApp.getUserDataPath() + "/tmp2/art" + j + ".png");
                            }
                            intent.putExtra("files", files);
                            intent.putExtra("index", index);
                            startActivity(intent);
                        }
                    }
                }
            }, 500);

        }
    }

    /**
     * 这里我用一个重复发送的本地消息来切换一个从未显示到消失的一个过程
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hides the action bar if something showed it and re-posts itself every 500 ms, so the
            // check repeats until onDestroy clears the queue.
            if (getSupportActionBar().isShowing()) {
                getSupportActionBar().hide();//隐藏掉
            }
            handler2.sendEmptyMessageDelayed(1, 500);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupEvent gEvent) {
        // Event 1 closes the screen; 11 and 12 lock every option box in both views.
        int data = gEvent.getData();
        if (data == 1) {
            finish();
        } else if (gEvent.getData() == 11) {
            // Event 11 applies only under extended reply with an unsubmitted cached answer: submit
            // is shown and the boxes display the cached choice.
            if (Act.current.isExtendReply() && Utils.isNoEmpty(content.getCacheData()) && !Utils.isNoEmpty(content.getAnswer().getData())) {
                submit2.setVisibility(View.VISIBLE);
                for (int i = 0; i < Act.current.getContent().getOptionNum(); i++) {
                    int index = i;
                    if (insexs2.size() > 0) {
                        index = insexs2.get(i);
                    }
                    imgs2[i].setActivated(false);
                    imgs2[i].setEnabled(false);
                    imgs[i].setActivated(false);
                    imgs[i].setEnabled(false);
                    imgs2[i].setSelected(content.getCacheData().length() > index && content.getCacheData().charAt(index) == '1');
                    imgs[i].setSelected(content.getCacheData().length() > index && content.getCacheData().charAt(index) == '1');
                }
                optionAnswer.setVisibility(View.GONE);
            }
        } else if (gEvent.getData() == 12) {
            // Event 12 hides submit, shows the submitted answer, and re-reads status to decide
            // whether results can be revealed.
            submit2.setVisibility(View.GONE);
            for (int i = 0; i < Act.current.getContent().getOptionNum(); i++) {
                int index = i;
                if (insexs2.size() > 0) {
                    index = insexs2.get(i);
                }
                imgs2[i].setActivated(false);
                imgs2[i].setEnabled(false);
                imgs[i].setActivated(false);
                imgs[i].setEnabled(false);
                imgs2[i].setSelected(content.getAnswer().getData() != null && content.getAnswer().getData().length() > index && content.getAnswer().getData().charAt(index) == '1');
                imgs[i].setSelected(content.getAnswer().getData() != null && content.getAnswer().getData().length() > index && content.getAnswer().getData().charAt(index) == '1');
            }
            // Mirrors the graded display in onCreate, except that score colors are not changed
            // here.
            if (content.getScore() > 0) {
                Act.current.setStatus(iApp);
                declassify = Act.current.getStatus() == 4;
                if (!canReply || declassify) {
                    optionAnswer.setVisibility(View.VISIBLE);
                }

                if (declassify) {
                    if (Utils.isNoEmpty(content.getAnalysis())) {
                        analysis.setVisibility(View.VISIBLE);
                        analysis.setText(getString(R.string.annotation) + ": " + content.getAnalysis());
                    }
                    score.setText(content.getGotScore() + getString(R.string.score));
                    if (content.getGotScore() > 0) {
                        correctTv.setText(getString(R.string.correct));
                        answerIcon.setImageResource(R.drawable.s_good1);
                    } else {
                        if (content.getAnswer() != null && content.getCorrect() != null && Utils.isNoEmpty(content.getAnswer().getData())
                                && Utils.isNoEmpty(content.getCorrect().getData()) && content.getAnswer().getData().length() >= content.getOptionNum() && content.getCorrect().getData().length() >= content.getOptionNum()) {
                            boolean b = true;
                            for (int i = 0; i < content.getOptionNum(); i++) {
                                if (content.getAnswer().getData().charAt(i) != content.getCorrect().getData().charAt(i)) {
                                    b = false;
                                    break;
                                }
                            }
                            if (b) {
                                correctTv.setText(getString(R.string.correct));
                            } else {
                                correctTv.setText(getString(R.string.error));
                            }
                        } else {
                            correctTv.setText(getString(R.string.error));
                        }
                        answerIcon.setImageResource(R.drawable.s_good3);
                    }
                    correctAnswer.setText(content.getCorrectsAbc());
                    allLv.setText(getString(R.string.no_have));
                } else {
                    answerIcon.setImageResource(R.drawable.s_good4);
                    score.setText(getString(R.string.no_score));
                    correctTv.setText(getString(R.string.wait_decrypt));
                    correctAnswer.setText(getString(R.string.no_have));
                }
            } else if(declassify){
                if (Utils.isNoEmpty(content.getAnalysis())) {
                    analysis.setVisibility(View.VISIBLE);
                    analysis.setText(getString(R.string.annotation) + ": " + content.getAnalysis());
                }
                optionAnswer.setVisibility(View.VISIBLE);
                score.setText(getString(R.string.no_have));
                correctTv.setText(getString(R.string.wj));
                correctAnswer.setText(getString(R.string.no_have));
                allLv.setText(getString(R.string.no_have));
            }
        }
    }

    private TextView[] imgtvs;
    private ImageView[] imgivs;

    private RelativeLayout[] layouts;
    private ImageView[] imgs;
    private ImageView[] imgs2;
    private List<Integer> insexs;
    private List<Integer> insexs2;

    /**
     * Picks a random remaining entry from insexs and removes it, so n calls return each of 0..n-1
     * exactly once; with pool [0,1,2] and a random value of 0.5, position 1 is chosen and the pool
     * becomes [0,2].
     */
    public int getRangeInt() {
        int random = (int) (Math.random() * insexs.size());//[0,size)之间的任意一个数字
        int result = insexs.get(random);
        insexs.remove(random);
        return result;
    }

    /**
     * Holds the activity weakly and does nothing once it has been collected; message 1 is the
     * countdown tick from TimeThread.
     */
    private class MyHandler extends Handler {
        private WeakReference<OptionActActivity> activityWeakReference;

        public MyHandler(OptionActActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OptionActActivity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Integer division in whole seconds: 12,400 ms left shows "12s", while 400 ms
                    // left gives 0, which shows the overtime label and locks the options.
                    long timeCha = (time - System.currentTimeMillis()) / 1000;
                    limitTime.setText(timeCha > 0 ? Long.toString(timeCha) + "s" : ("[" + getString(R.string.overtime) + "]"));
                    if (timeCha <= 0) {
                        submit2.setVisibility(View.GONE);
                        // When time is up, submit is hidden and both views show only the submitted
                        // answer with every box disabled.
                        for (int i = 0; i < Act.current.getContent().getOptionNum(); i++) {
                            int index = i;
                            if (insexs2.size() > 0) {
                                index = insexs2.get(i);
                            }
                            imgs2[i].setActivated(false);
                            imgs2[i].setEnabled(false);
                            imgs[i].setActivated(false);
                            imgs[i].setEnabled(false);
                            imgs2[i].setSelected(content.getAnswer().getData() != null && content.getAnswer().getData().length() > index && content.getAnswer().getData().charAt(index) == '1');
                            imgs[i].setSelected(content.getAnswer().getData() != null && content.getAnswer().getData().length() > index && content.getAnswer().getData().charAt(index) == '1');
                        }
                    }
            }
        }
    }

    /**
     * Posts a tick every 500 ms while the deadline lies ahead and stopTask has not been called;
     * the loop ends by itself once the deadline passes.
     */
    private class TimeThread extends Thread {
        /**
         * volatile so a stopTask call from the main thread is seen by the running loop.
         */
        private volatile boolean flag = true; // 死循环的标志位

        public void stopTask() {
            flag = false;
        }

        @Override
        public void run() {
            // 当标志位为true时，一直循环
            while(time >= System.currentTimeMillis() && flag) {
                handler.sendEmptyMessage(1);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
    }

    @InjectView(R.id.op_view)
    LinearLayout opView;
    /**
     * Scrolling container of option rows; its height is capped at half the usable area in
     * onCreate.
     */
    @InjectView(R.id.option_view)
    ScrollView optionView;
    /**
     * Compact strip of checkboxes, shown instead of the list when toggled or when there are no
     * option rows.
     */
    @InjectView(R.id.option_view2)
    LinearLayout optionView2;
    /**
     * Selection boxes of the twelve list rows, gathered into imgs in row order.
     */
    @InjectView(R.id.imga)
    ImageView imga;
    @InjectView(R.id.imgb)
    ImageView imgb;
    @InjectView(R.id.imgc)
    ImageView imgc;
    @InjectView(R.id.imgd)
    ImageView imgd;
    @InjectView(R.id.imge)
    ImageView imge;
    @InjectView(R.id.imgf)
    ImageView imgf;
    @InjectView(R.id.imgg)
    ImageView imgg;
    @InjectView(R.id.imgh)
    ImageView imgh;
    @InjectView(R.id.imgi)
    ImageView imgi;
    @InjectView(R.id.imgj)
    ImageView imgj;
    @InjectView(R.id.imgk)
    ImageView imgk;
    @InjectView(R.id.imgl)
    ImageView imgl;
    /**
     * Each row has a text label, an image and a container, gathered into imgtvs, imgivs and
     * layouts in the same order.
     */
    @InjectView(R.id.imga_tv)
    TextView imgaTv;
    @InjectView(R.id.imga_iv)
    ImageView imgaIv;
    @InjectView(R.id.layout_a)
    RelativeLayout layoutA;
    @InjectView(R.id.imgb_tv)
    TextView imgbTv;
    @InjectView(R.id.imgb_iv)
    ImageView imgbIv;
    @InjectView(R.id.layout_b)
    RelativeLayout layoutB;
    @InjectView(R.id.imgc_tv)
    TextView imgcTv;
    @InjectView(R.id.imgc_iv)
    ImageView imgcIv;
    @InjectView(R.id.layout_c)
    RelativeLayout layoutC;
    @InjectView(R.id.imgd_tv)
    TextView imgdTv;
    @InjectView(R.id.imgd_iv)
    ImageView imgdIv;
    @InjectView(R.id.layout_d)
    RelativeLayout layoutD;
    @InjectView(R.id.imge_tv)
    TextView imgeTv;
    @InjectView(R.id.imge_iv)
    ImageView imgeIv;
    @InjectView(R.id.layout_e)
    RelativeLayout layoutE;
    @InjectView(R.id.imgf_tv)
    TextView imgfTv;
    @InjectView(R.id.imgf_iv)
    ImageView imgfIv;
    @InjectView(R.id.layout_f)
    RelativeLayout layoutF;
    @InjectView(R.id.imgg_tv)
    TextView imggTv;
    @InjectView(R.id.imgg_iv)
    ImageView imggIv;
    @InjectView(R.id.layout_g)
    RelativeLayout layoutG;
    @InjectView(R.id.imgh_tv)
    TextView imghTv;
    @InjectView(R.id.imgh_iv)
    ImageView imghIv;
    @InjectView(R.id.layout_h)
    RelativeLayout layoutH;
    @InjectView(R.id.imgi_tv)
    TextView imgiTv;
    @InjectView(R.id.imgi_iv)
    ImageView imgiIv;
    @InjectView(R.id.layout_i)
    RelativeLayout layoutI;
    @InjectView(R.id.imgj_tv)
    TextView imgjTv;
    @InjectView(R.id.imgj_iv)
    ImageView imgjIv;
    @InjectView(R.id.layout_j)
    RelativeLayout layoutJ;
    @InjectView(R.id.imgk_tv)
    TextView imgkTv;
    @InjectView(R.id.imgk_iv)
    ImageView imgkIv;
    @InjectView(R.id.layout_k)
    RelativeLayout layoutK;
    @InjectView(R.id.imgl_tv)
    TextView imglTv;
    @InjectView(R.id.imgl_iv)
    ImageView imglIv;
    @InjectView(R.id.layout_l)
    RelativeLayout layoutL;
    /**
     * Panel showing the earned result and correct answer, made visible once replies close or
     * results are released.
     */
    @InjectView(R.id.option_answer)
    LinearLayout optionAnswer;
    @InjectView(R.id.answer_icon)
    ImageView answerIcon;
    @InjectView(R.id.correct_answer)
    TextView correctAnswer;
    /**
     * Checkboxes of the compact strip, gathered into imgs2 in row order.
     */
    @InjectView(R.id.optionACBoximg)
    ImageView optionACBoximg;
    @InjectView(R.id.optionBCBoximg)
    ImageView optionBCBoximg;
    @InjectView(R.id.optionCCBoximg)
    ImageView optionCCBoximg;
    @InjectView(R.id.optionDCBoximg)
    ImageView optionDCBoximg;
    @InjectView(R.id.optionECBoximg)
    ImageView optionECBoximg;
    @InjectView(R.id.optionFCBoximg)
    ImageView optionFCBoximg;
    @InjectView(R.id.optionGCBoximg)
    ImageView optionGCBoximg;
    @InjectView(R.id.optionHCBoximg)
    ImageView optionHCBoximg;
    @InjectView(R.id.optionICBoximg)
    ImageView optionICBoximg;
    @InjectView(R.id.optionJCBoximg)
    ImageView optionJCBoximg;
    @InjectView(R.id.optionKCBoximg)
    ImageView optionKCBoximg;
    @InjectView(R.id.optionLCBoximg)
    ImageView optionLCBoximg;

}
