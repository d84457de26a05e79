/*
 * Shows a lesson's video full screen through one of two players: the Tencent TXCloudVideoView
 * driven by the shared PersentLessonActivity.mLivePlayer when a "path" extra is given, or VLC on a
 * SurfaceView playing an RTSP address built from Persent.current's host. A title bar and a bottom
 * bar sit over the video; touches toggle them, and a 6 s CountDownTimer hides them again through
 * the Handler. From the bottom bar the user sends a typed question or a hand-up as command 302041
 * over PersentLessonActivity.client, or asks for a screenshot with 302067, which is saved or
 * downloaded into the lesson folder and added to Lesson.current. onCreate wires views and timers
 * and queues the message that starts playback; back, finish and onDestroy stop VLC and cancel the
 * pending work.
 */
package cn.cyronex.iat3.course;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.DataResource;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.TPCallBack;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.utils.DataChangeEvent;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import cn.cyronex.sdk.ClearEditText;

import com.pedro.vlc.VlcListener;
import com.pedro.vlc.VlcVideoLibrary;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 描述：视频播放
 */
public class VideoActivity extends BaseActivity implements VlcListener ,View.OnClickListener{

    /**
     * VLC renders here; it is shown only when path is empty.
     */
    private SurfaceView mSurfaceView;
    /**
     * Shown instead of the SurfaceView when path is non-empty, and then handed to
     * PersentLessonActivity.mLivePlayer.
     */
    private TXCloudVideoView mSurfaceView2;
    private ProgressBar mLoadingView;
    private int mCurrentSize = 0;
    private TextView tv_loading_progress;
    private LinearLayout titleLayout,nameLayouts;
    private RelativeLayout lessonBtoom,prent;
    ImageButton lessonSwitch;
    ClearEditText lessonQuestion;
    private ImageView cutPic,pandp;
    /**
     * Read from the "cut" intent extra; 1 shows the screenshot button at start, and later
     * DataChangeEvents can change that.
     */
    private int cut = 0;
    private IatApplication iApp;
    private String path;
    private ImageView back,refresh;
    Button lessonHandup;
    private VlcVideoLibrary vlcVideoLibrary;
    /**
     * Handed to VLC through setOptions in onCreate.
     */
    private String options[] = {":fullscreen"};
    /**
     * Set to 0 when the user leaves by back key or back button; onComplete then stops VLC.
     */
    private int keepPlaying = 1;

    /**
     * Message codes for the handler, which checks only for 1 (hide bars); any other code, such as
     * the 2 sent from onCreate, starts playback.
     */
    private static final int HANDLER_BUFFER_START = 1;
    private static final int HANDLER_BUFFER_END = 2;
    private static final int HANDLER_SURFACE_SIZE = 3;

    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_HORIZONTAL = 1;
    private static final int SURFACE_FIT_VERTICAL = 2;
    private static final int SURFACE_FILL = 3;
    private static final int SURFACE_16_9 = 4;
    private static final int SURFACE_4_3 = 5;
    private static final int SURFACE_ORIGINAL = 6;
    /**
     * switchTimer (6 s) hides both bars when it finishes; switchTimer2 (3 s) turns the bottom bar
     * back from the hand-up button to the question box.
     */
    private CountDownTimer switchTimer,switchTimer2;


    /**
     * Created on the activity's thread, so messages run on the main thread after onCreate returns.
     * Code 1 comes from switchTimer and hides the bars; any other code picks and starts a player.
     * The try catches failures such as a null Persent.current, which are only logged.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                titleLayout.setVisibility(View.GONE);
                lessonBtoom.setVisibility(View.GONE);
            }else{
                try {
                    if(Utils.isNoEmpty(path)){
                        mSurfaceView2.setVisibility(View.VISIBLE);
                        mSurfaceView.setVisibility(View.GONE);
                        // Only attaches the view to the shared player; the refresh button calls
                        // startPlay on it.
                        PersentLessonActivity.mLivePlayer.setPlayerView(mSurfaceView2);
                    }else{
                        mSurfaceView2.setVisibility(View.GONE);
                        mSurfaceView.setVisibility(View.VISIBLE);
                        vlcVideoLibrary.play("rtsp://"+Persent.current.getHost());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_activity);
        // Registers for DataChangeEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        ButterKnife.inject(this);
        iApp = (IatApplication) getApplication();
        getSupportActionBar().hide();
        path = getIntent().getStringExtra("path");
        cut = getIntent().getIntExtra("cut",0);
        mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
        mSurfaceView2 = (TXCloudVideoView) findViewById(R.id.surface_view2);
        mLoadingView = (ProgressBar) findViewById(R.id.loading_progress);
        pandp = (ImageView)findViewById(R.id.playandpause);
        nameLayouts = (LinearLayout)findViewById(R.id.names_layout);
        tv_loading_progress = (TextView) findViewById(R.id.tv_loading_progress);
        titleLayout = (LinearLayout)findViewById(R.id.title_layout);
        lessonBtoom = (RelativeLayout)findViewById(R.id.lesson_bottom);
        back = (ImageView)findViewById(R.id.back);
        lessonSwitch = (ImageButton)findViewById(R.id.lesson_switch);
        lessonQuestion = (ClearEditText)findViewById(R.id.lesson_question);
        lessonHandup = (Button)findViewById(R.id.lesson_handup);
        cutPic = (ImageView)findViewById(R.id.cut_pic);
        refresh = (ImageView)findViewById(R.id.refresh);
        refresh.setOnClickListener(this);
        pandp.setOnClickListener(this);
        back.setOnClickListener(this);
        if(cut == 1){
            cutPic.setVisibility(View.VISIBLE);
        }else{
            cutPic.setVisibility(View.GONE);
        }
        // Only onFinish matters; the 1 s ticks do nothing. Each start after a cancel counts a
        // fresh 6 s.
        switchTimer = new CountDownTimer(6 * 1000, 1 * 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // Sends code 1, which the handler treats as hide the bars.
                handler.sendEmptyMessage(1);
            }
        };
        switchTimer2 = new CountDownTimer(3 * 1000, 1 * 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // After 3 s without a tap, the hand-up button gives way to the question box again.
                lessonQuestion.setVisibility(View.VISIBLE);
                lessonHandup.setVisibility(View.GONE);
            }
        };
        //问题输入和举手的切换
        lessonSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //输入窗口出现的时候关闭隐藏功能
                switchTimer2.cancel();
                // Question box to hand-up button, starting the 3 s fallback; the other way needs
                // no timer.
                if(lessonQuestion.getVisibility() == View.VISIBLE){
                    lessonQuestion.setVisibility(View.GONE);
                    lessonHandup.setVisibility(View.VISIBLE);
                    //开启隐藏功能计时
                    switchTimer2.start();
                }else{
                    lessonQuestion.setVisibility(View.VISIBLE);
                    lessonHandup.setVisibility(View.GONE);
                }
            }
        });
        lessonHandup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hand-up is the same command 302041 as a question but with no body. Both
                // callbacks restart the 6 s hide timer.
                PersentLessonActivity.client.emit(302041, null, null, new ProtoCallback(LessonProto.AskRes.class, new TPCallBack<LessonProto.AskRes>() {
                    @Override
                    public void onData(LessonProto.AskRes askRes, byte[] data, File file) {
                        ToastUtils.showShortToast(getString(R.string.send_succ));
                        switchTimer.start();
                    }

                    @Override
                    public void oError(final int code) {
                        // -2 is the code that gets the too-frequent message; any other error gets
                        // the generic failure message.
                        if(code == -2){
                            ToastUtils.showShortToast(getString(R.string.ques_frequently));
                        }else{
                            ToastUtils.showShortToast(getString(R.string.ques_fail));
                        }
                        switchTimer.start();
                    }
                }));
                // Cancelled so the 3 s fallback does not fire a second time after the bar has
                // already switched back below.
                if(switchTimer2 != null){
                    switchTimer2.cancel();
                }
                lessonQuestion.setVisibility(View.VISIBLE);
                lessonHandup.setVisibility(View.GONE);
            }
        });
        cutPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long time = System.currentTimeMillis();
                // The time of the last request is kept in the static
                // PersentLessonActivity.lastCutScreen, so the 3 s gap counts across every place
                // that updates it. Example: last request at 10000 ms, tap at 12500 ms, gap 2500 is
                // not above 3000, so only the toast shows.
                if (time - PersentLessonActivity.lastCutScreen > 3 * 1000) {
                    PersentLessonActivity.lastCutScreen = time;
                    getScreenshot();
                } else {
                    ToastUtils.showShortToast(getString(R.string.cut_screen_fast));
                }
            }
        });
        lessonQuestion.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int action, KeyEvent event) {
                // The request is built on every editor action, but it is sent only for
                // IME_ACTION_SEND with non-empty text.
                String string = v.getText().toString();
                LessonProto.AskReq.Builder askBuilder = LessonProto.AskReq.newBuilder();
                CommunalProto.DataResourcePb.Builder dataBuilder = CommunalProto.DataResourcePb.newBuilder();
                dataBuilder.setId(0L);
                dataBuilder.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                dataBuilder.setMimeType(CommunalProto.MimeType2.MT_TEXT);
                dataBuilder.setData(string);
                askBuilder.setAskData(dataBuilder.build());
                LessonProto.AskReq askReq = askBuilder.build();
                if (action == EditorInfo.IME_ACTION_SEND && string.length() > 0) {
                    // Text over 400 units (see getLimitData) is refused and stays in the box.
                    if(getLimitData(string)){
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        v.setText("");
                        PersentLessonActivity.client.emit(302041, askReq.toByteArray(), null, new ProtoCallback(LessonProto.AskRes.class, new TPCallBack<LessonProto.AskRes>() {
                            @Override
                            public void onData(LessonProto.AskRes askRes, byte[] data, File file) {
                                ToastUtils.showShortToast(getString(R.string.send_succ));
                                switchTimer.start();
                            }

                            @Override
                            public void oError(final int code) {
                                if(code == -2){
                                    ToastUtils.showShortToast(getString(R.string.ques_frequently));
                                }else{
                                    ToastUtils.showShortToast(getString(R.string.ques_fail));
                                }
                                switchTimer.start();
                            }
                        }));
                    }else{
                        ToastUtils.showShortToast(getString(R.string.ques_data_exceed));
                    }
                    // Returning true consumes the send action; other actions go on to the default
                    // handling.
                    return true;
                }
                return false;
            }
        });
        lessonQuestion.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // While the box has focus both bars stay up with the hide timer stopped; losing
                // focus restarts the 6 s count.
                if(b){
                    titleLayout.setVisibility(View.VISIBLE);
                    lessonBtoom.setVisibility(View.VISIBLE);
                    switchTimer.cancel();
                }else{
                    switchTimer.start();
                }
            }
        });
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Tapping toggles the bars: showing them restarts the 6 s hide count, hiding them
                // leaves the timer running. Returning false leaves the event unconsumed.
                if(titleLayout.getVisibility() == View.GONE){
                    titleLayout.setVisibility(View.VISIBLE);
                    lessonBtoom.setVisibility(View.VISIBLE);
                    switchTimer.cancel();
                    switchTimer.start();
                }else{
                    titleLayout.setVisibility(View.GONE);
                    lessonBtoom.setVisibility(View.GONE);
                }
                return false;
            }
        });
        mSurfaceView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Same toggle as on the VLC surface, for the Tencent view.
                if(titleLayout.getVisibility() == View.GONE){
                    titleLayout.setVisibility(View.VISIBLE);
                    lessonBtoom.setVisibility(View.VISIBLE);
                    switchTimer.cancel();
                    switchTimer.start();
                }else{
                    titleLayout.setVisibility(View.GONE);
                    lessonBtoom.setVisibility(View.GONE);
                }
                return false;
            }
        });
        titleLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Same toggle, so touches on the title bar can hide both bars.
                if(titleLayout.getVisibility() == View.GONE){
                    titleLayout.setVisibility(View.VISIBLE);
                    lessonBtoom.setVisibility(View.VISIBLE);
                    switchTimer.cancel();
                    switchTimer.start();
                }else{
                    titleLayout.setVisibility(View.GONE);
                    lessonBtoom.setVisibility(View.GONE);
                }
                return false;
            }
        });
        lessonBtoom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Same toggle for touches on the bottom bar.
                if(titleLayout.getVisibility() == View.GONE){
                    titleLayout.setVisibility(View.VISIBLE);
                    lessonBtoom.setVisibility(View.VISIBLE);
                    switchTimer.cancel();
                    switchTimer.start();
                }else{
                    titleLayout.setVisibility(View.GONE);
                    lessonBtoom.setVisibility(View.GONE);
                }
                return false;
            }
        });
        // For VLC, the spinner shows and playback starts after 1500 ms; for the Tencent view it
        // starts right away. Either message is handled only after onCreate returns, so
        // vlcVideoLibrary, built below, exists by then.
        if(!Utils.isNoEmpty(path)){
            showLoading();
            handler.sendEmptyMessageDelayed(HANDLER_BUFFER_END,1500);
        }else{
            handler.sendEmptyMessage(HANDLER_BUFFER_END);
        }
        // This activity is the VlcListener, so VLC reports through onComplete and onError.
        vlcVideoLibrary = new VlcVideoLibrary(this, this, mSurfaceView);
        vlcVideoLibrary.setOptions(Arrays.asList(options));
        hideBottomUIMenu();
    }
    /**
     * Runs on the Enter key's down event with text in the box and then still passes the event on
     * to super.
     * Unlike the editor-action path, neither callback here restarts the 6 s hide timer.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //触摸回车键时输入框发送信息
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN
                && lessonQuestion.getText().length() > 0) {
            String str = lessonQuestion.getText().toString();
            // Same 400-unit limit as the editor-action path.
            if(getLimitData(str)){
                LessonProto.AskReq.Builder askBuilder = LessonProto.AskReq.newBuilder();
                CommunalProto.DataResourcePb.Builder dataBuilder = CommunalProto.DataResourcePb.newBuilder();
                dataBuilder.setId(0L);
                dataBuilder.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                dataBuilder.setMimeType(CommunalProto.MimeType2.MT_TEXT);
                dataBuilder.setData(str);
                askBuilder.setAskData(dataBuilder.build());
                LessonProto.AskReq askReq = askBuilder.build();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(lessonQuestion.getWindowToken(), 0);
                lessonQuestion.setText("");
                // Same command and payload shape as the editor-action path, built from the box
                // text.
                PersentLessonActivity.client.emit(302041, askReq.toByteArray(), null, new ProtoCallback(LessonProto.AskRes.class, new TPCallBack<LessonProto.AskRes>() {
                    @Override
                    public void onData(LessonProto.AskRes askRes, byte[] data, File file) {
                       ToastUtils.showShortToast(getString(R.string.send_succ));
                    }

                    @Override
                    public void oError(final int code) {
                        if(code == -2){
                            ToastUtils.showShortToast(getString(R.string.ques_frequently));
                        }else{
                            ToastUtils.showShortToast(getString(R.string.ques_fail));
                        }
                    }
                }));
            }else{
                ToastUtils.showShortToast(getString(R.string.ques_data_exceed));
            }
        }
        return super.dispatchKeyEvent(event);
    }
    /**
     * Counts each UTF-16 char by its UTF-8 size: 3 bytes counts 2, anything else counts 1, and the
     * total may not pass 400. Example: "你好ab" gives 2+2+1+1 = 6, so up to 200 CJK characters or
     * 400 ASCII fit. A two-byte char such as "é" counts 1. A lone half of a surrogate pair encodes
     * as one replacement byte, so an emoji counts 2. Every Java platform supports UTF-8, so the
     * catch should not run. An empty string gives 0 and passes.
     */
    private boolean getLimitData(String inputText){
        int num = 0;
        for (int ii=0; ii<inputText.length(); ii++) {
            String substring = inputText.substring(ii, ii+1);
            try {
                byte[] bs = substring.getBytes("utf-8");
                if(bs.length == 3){
                    num += 2;
                }else{
                    num ++;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if(num <= 400){
            return true;
        }else{
            return false;
        }
    }
    private void getScreenshot() {
        // The request has no fields; the reply carries a data id and the image as bytes or a file.
        LessonProto.GetScreenshotReq screenshotReq = LessonProto.GetScreenshotReq.newBuilder().build();
        PersentLessonActivity.client.emit(302067, screenshotReq.toByteArray(), null, new ProtoCallback(LessonProto.GetScreenshotRes.class, new TPCallBack<LessonProto.GetScreenshotRes>() {
            @Override
            public void onData(LessonProto.GetScreenshotRes res, byte[] body, final File file) {
                ToastUtils.showShortToast(getString(R.string.shot_succ));
                final DataResource dr = new DataResource();
                // A server id is used only if it is positive and a session exists; otherwise the
                // app's last local data id is used.
                if (Persent.current != null && res.getDataId() > 0) {
                    dr.setDataId(res.getDataId());
                } else {
                    dr.setDataId(iApp.getLastLocalDataId());
                }
                // "jpg" is the data value and also the file extension in the saved path; the mime
                // and storage numbers are set as given.
                dr.setData("jpg");
                dr.setMimeType(2);
                dr.setStorageType(25000);
                // If a payload arrived, it is saved only when connection mode is 4 or either
                // version code is below 4; if none of these holds, only the success toast shows.
                // Without a payload (or without a session), a positive id is downloaded instead.
                if (Persent.current != null && (body != null || file != null)) {
                    if (Persent.current.getConMode() == 4
                            || Persent.current.getPcVersionCode() < 4
                            || iApp.getCenterVersionCode() < 4) {
                        InputStream is = null;
                        try {
                            if (file != null) {
                                is = new FileInputStream(file);
                            } else if (body != null && body.length > 0) {
                                is = new ByteArrayInputStream(body);
                            }
                            if (is != null) {
                                // Saved as <lessonPath>/<dataId>.jpg, with is.available() passed
                                // as the byte count.
                                File localFile = new File(PersentLessonActivity.lessonPath
                                        + "/" + dr.getDataId() + "."
                                        + dr.getData());
                                Utils.cutFile(is, is.available(), localFile);
                            }
                            // The temporary file from the reply is removed once copied.
                            Utils.deleteDir(file);
                            Lesson.current.addScreenshot(dr, iApp.getEachDBManager());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (dr.getDataId() > 0) {
                    File localFile = new File(PersentLessonActivity.lessonPath
                            + "/" + dr.getDataId() + "."
                            + dr.getData());
                    downFile(localFile, dr.getDataId());
                    // The screenshot is recorded right away, before the download finishes; if the
                    // download fails, downFile deletes the local file.
                    Lesson.current.addScreenshot(dr, iApp.getEachDBManager());
                }
            }

            @Override
            public void oError(final int code) {
                // Any error reuses the too-fast message shown by the throttle in the button
                // handler.
                ToastUtils.showShortToast(getString(R.string.cut_screen_fast));
            }
        }));
    }

    /**
     * Wraps a FileDownload request for dataId in the center message 200002 and fetches it over
     * HTTP into file. On failure the local file is deleted; on success nothing more is done here.
     */
    private void downFile(final File file, long dataId){
        CommunalProto.FileDownload fileDownload = CommunalProto.FileDownload.newBuilder()
                .setId(dataId).build();
        HashMap<String,Object> map = cn.cyronex.iat3.utils.Utils.centerToBytes(200002,fileDownload.toByteArray());
        MyHttpUtils.getInstance().downFile(iApp,map,file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {
                file.delete();
            }
        });
    }

    /**
     * Spinner and its text show only before a delayed VLC start; onComplete hides them.
     */
    private void showLoading(){
        mLoadingView.setVisibility(View.VISIBLE);
        tv_loading_progress.setVisibility(View.VISIBLE);
    }

    private void hideLoading(){
        mLoadingView.setVisibility(View.GONE);
        tv_loading_progress.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means a held key stops VLC only once. keepPlaying is cleared before
        // the default back handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            try {
                vlcVideoLibrary.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            keepPlaying = 0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                try {
                    vlcVideoLibrary.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                keepPlaying = 0;
                // VLC is stopped and keepPlaying cleared before finish, so a late onComplete stops
                // VLC again rather than leaving it running.
                finish();
                break;
            case R.id.playandpause:
                // Toggles VLC only. A non-empty path is played here through VLC itself, while the
                // handler and refresh give it to the Tencent player. The icon changes even if the
                // play or stop call throws.
                if(vlcVideoLibrary.isPlaying()){
                    try {
                        vlcVideoLibrary.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pandp.setBackgroundResource(R.drawable.s_play);
                }else{
                    try {
                        if(Utils.isNoEmpty(path)){
                            vlcVideoLibrary.play(path);
                        }else{
                            vlcVideoLibrary.play("rtsp://"+Persent.current.getHost());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pandp.setBackgroundResource(R.drawable.s_pause);
                }
                break;
            case R.id.refresh:
                // Spins the refresh icon and restarts whichever player path selects; the Tencent
                // player restarts with type 0.
                Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.refresh);
                refresh.startAnimation(operatingAnim);
                try {
                    if(Utils.isNoEmpty(path)){
                        PersentLessonActivity.mLivePlayer.startPlay(path,0);
                    }else{
                        vlcVideoLibrary.play("rtsp://"+Persent.current.getHost());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Distance between the first two pointers; the event must hold at least two. Example: (0,0)
     * and (3,4) gives 5.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
    /**
     * 隐藏虚拟按键
     */
    protected void hideBottomUIMenu() {
        // API 12 to 18 only hide the navigation bar; from 19, full-screen and immersive-sticky
        // flags are added so the bars come back only briefly after a swipe. At API 11 or below
        // nothing is set.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
    /**
     * With no threadMode given, EventBus calls this on the thread that posts the event. State 20
     * shows the screenshot button, 21 hides it, and other states change nothing.
     */
    @Subscribe
    public void onEventMainThread(DataChangeEvent evt) {
        if (evt.getDataState() == 20) {
            cutPic.setVisibility(View.VISIBLE);
        }
        if (evt.getDataState() == 21) {
            cutPic.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the handler drops a pending delayed start or hide, and cancelling both timers
        // stops their onFinish from touching views after destroy.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        switchTimer.cancel();
        switchTimer2.cancel();
        try {
            vlcVideoLibrary.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete() {
        // VLC is stopped if the user has left or its surface is hidden because the Tencent view is
        // in use; the spinner is hidden in every case.
        if (keepPlaying == 0||mSurfaceView == null||mSurfaceView.getVisibility() == View.GONE){
            try {
                vlcVideoLibrary.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        hideLoading();
    }

    @Override
    public void onError() {
        // Any VLC error shows only a plain "error" toast; playback is not retried.
        ToastUtils.showShortToast("error");
    }
}
