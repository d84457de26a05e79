package cn.cyronex.iat3.course;
import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.course.adapter.ActListAdapter;
import cn.cyronex.iat3.course.callback.ConnCallBack;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.TPCallBack;
import cn.cyronex.iat3.course.utils.SocketP2PCLient;
import cn.cyronex.iat3.own.bean.EvaluateBean;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import cn.cyronex.sdk.ClearEditText;

import com.dueeeke.videoplayer.player.VideoView;
import com.pedro.rtplibrary.rtsp.RtspDisplay;
import com.pedro.rtsp.utils.ConnectCheckerRtsp;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import permison.PermissonUtil;
import permison.listener.PermissionListener;

/**
 * Screen for a lesson in progress: the activity list with a course header, question and hand-up
 * input, two live-stream overlays and an embedded web view. The static fields are shared by every
 * instance and are reassigned on each onCreate.
 */
public class PersentLessonActivity extends BaseActivity implements View.OnClickListener, ConnCallBack, ConnectCheckerRtsp {

    public static SocketP2PCLient client;
    public static TXLivePlayer mLivePlayer;
    public static List<Long> nums;
    public static RtspDisplay rtspDisplay;
    @InjectView(R.id.screen_opt)
    ImageView screenOpt;
    @InjectView(R.id.eval_list)
    ImageView evalList;
    @InjectView(R.id.eval_num)
    TextView evalNum;
    @InjectView(R.id.cut_pic)
    ImageButton cutPic;
    @InjectView(R.id.cut_pic_num)
    TextView cutPicNum;
    @InjectView(R.id.progress_bar_h)
    ProgressBar progressBar;
    @InjectView(R.id.img_back22)
    ImageView imgBack22;
    @InjectView(R.id.text_back)
    TextView textBack;
    @InjectView(R.id.layout_top)
    DrawerLayout layoutTop;
    @InjectView(R.id.heart_btn)
    ImageView heartBtn;
    @InjectView(R.id.lesson_question)
    ClearEditText lessonQuestion;
    @InjectView(R.id.lesson_handup)
    Button lessonHandup;
    @InjectView(R.id.lesson_switch)
    ImageButton lessonSwitch;
    @InjectView(R.id.group_id)
    TextView groupId;
    @InjectView(R.id.lesson_top)
    LinearLayout lessonTop;
    @InjectView(R.id.lesson_act_list)
    ListView lessonActList;
    @InjectView(R.id.zhibo_wv)
    WebView zhiboWv;
    private View headerView;

    TextView subjectName;
    TextView subjectteacher;
    TextView subjectlesson;
    ImageView subjectIcon;
    private ActListAdapter adapter;
    private int lastFirstVisibleItem;
    private IatApplication iApp;
    /**
     * Tracks which background the top bar shows: 1 is the scrolled style, 2 is the at-top style.
     * The scroll listener checks it so the drawable is only set when the state changes.
     */
    private int type = 1;
    private int last;
    private boolean isSync, isSyncExend, isSyncEval;
    private CountDownTimer switchTimer;
    public static List<EvaluateBean> evaluateBeans;
    private MyHandler handler;
    private NotificationManager notificationManager;
    private String imei;
    String path;
    /**
     * Stays 0 until the resume-live hint has been shown once. After that the close and refresh
     * buttons skip the toast for the rest of this instance.
     */
    private int tishi;
    private ProgressBar pr1;
    private ProgressBar pr2;
    private TXCloudVideoView surfaceView;
    private TXCloudVideoView surfaceView2;
    private LinearLayout zhiboLayout1;
    private LinearLayout zhiboLayout2;
    private View zhiboView1;
    private View zhiboView2;
    private ImageView guanbi;
    private ImageView guanbi2;
    private ImageView shouqi;
    private ImageView shouqi2;
    private ImageView zuidahua;
    private ImageView zuidahua2;
    private ImageView shuaxin;
    private ImageView shuaxin2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.persent_lesson_activity);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //手机页面锁屏失效设置
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        iApp = (IatApplication) getApplication();
        // Locks the requested orientation to whatever the device had at creation, so later
        // rotation does not change the layout. Opening the drawer forces portrait.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        isSync = false;
        isSyncExend = false;
        isSyncEval = false;
        // Static list, reset here so a new lesson screen starts with no evaluations.
        evaluateBeans = new ArrayList<>();
        handler = new MyHandler(this);


        // From Android 10 the device id is taken from getDeviceUUid, with getUUID as the fallback
        // when that returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {  //在android 10上获取imei等需要用户权限
            imei = getDeviceUUid();
            if (imei == null) imei = getUUID();
        } else {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            // The permission request is asynchronous and havePermission does not set imei. In that
            // case imei stays null here and falls back to ANDROID_ID below.
            if (ActivityCompat.checkSelfPermission(PersentLessonActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                PermissonUtil.checkPermission(PersentLessonActivity.this, new PermissionListener() {
                    @Override
                    public void havePermission() {

                    }

                    @Override
                    public void requestPermissionFail() {
                        ToastUtils.showShortToast("未获取到权限");
                    }
                }, Manifest.permission.READ_PHONE_STATE);
            } else {
                imei = tm.getDeviceId();
            }

            if (imei == null) {
                imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        // 获取WebView窗口属性
        WebSettings zhiboWs = zhiboWv.getSettings();
        zhiboWs.setBuiltInZoomControls(false);
        zhiboWs.setSupportZoom(false);
        zhiboWs.setDisplayZoomControls(false);
        zhiboWs.setDefaultTextEncodingName("UTF-8");
        zhiboWs.setJavaScriptEnabled(true); // 设置支持javascript脚本
        zhiboWs.setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            zhiboWs.setMixedContentMode(0);
        zhiboWs.setDomStorageEnabled(true);
        zhiboWs.setBlockNetworkImage(false);
        zhiboWs.setJavaScriptCanOpenWindowsAutomatically(true);
        zhiboWs.setLoadsImagesAutomatically(true);

        zhiboWv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 but setProgress still runs, so its value ends at 100.
                if (newProgress == 100) {
                    // 网页加载完成
                    progressBar.setVisibility(View.GONE);
                }
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        zhiboWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every clicked link inside this same view. Returning true tells the view
                // the navigation has been handled.
                view.loadUrl(url);// 如果不需要其他对点击链接事件的处理返回true，否则返回false
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });

        // The drawer cannot be opened by swiping; only code can open it.
        layoutTop.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        handler.sendEmptyMessage(0x11);
        nums = new ArrayList<>();
        lessonHandup.setOnClickListener(this);
        heartBtn.setOnClickListener(this);
        imgBack22.setOnClickListener(this);
        textBack.setOnClickListener(this);
        screenOpt.setOnClickListener(this);
        lessonSwitch.setOnClickListener(this);
        groupId.setOnClickListener(this);
        cutPic.setOnClickListener(this);
        cutPicNum.setOnClickListener(this);
        evalList.setOnClickListener(this);
        evalNum.setOnClickListener(this);

        // Runs once for 3 s. The ticks are ignored; on finish the hand-up button gives way to the
        // question field.
        switchTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                lessonQuestion.setVisibility(View.VISIBLE);
                lessonHandup.setVisibility(View.GONE);
            }
        };
        lessonQuestion.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The request is built before the action is checked, so it is built even for keys
                // that end up ignored.
                String msg = textView.getText().toString();
                LessonProto.AskReq.Builder builder = LessonProto.AskReq.newBuilder();
                CommunalProto.DataResourcePb.Builder data = CommunalProto.DataResourcePb.newBuilder();
                data.setId(0);
                data.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                data.setMimeType(CommunalProto.MimeType2.MT_TEXT);
                data.setData(msg);
                builder.setAskData(data.build());
                final LessonProto.AskReq req = builder.build();
                // Only the IME send action submits. An empty message returns false so the IME
                // keeps its default behaviour. Over-limit text returns true and stays in the field
                // so the user can shorten it.
                if (i == EditorInfo.IME_ACTION_SEND) {
                    if (msg.length() > 0) {
                        if (!getLimitData(msg)) {
                            ToastUtils.showShortToast(getString(R.string.ques_data_exceed));
                        } else {

                            InputMethodManager imm =
                                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                            // The field is cleared before the server answers, so a failed send
                            // does not restore the text.
                            textView.setText("");
                            // 302041: 提交提问
                            client.emit(302041, req.toByteArray(), null, new ProtoCallback<LessonProto.AskRes>(
                                    LessonProto.AskRes.class, new TPCallBack<LessonProto.AskRes>() {
                                @Override
                                public void onData(LessonProto.AskRes response, byte[] exData, File attFile) {
                                    hite(getString(R.string.send_succ));
                                }

                                @Override
                                public void oError(int reCode) {
                                    // -2 gets the "asking too frequently" message. Every other
                                    // error code gets the generic failure message.
                                    if (reCode == -2) {
                                        ToastUtils.showShortToast(getString(R.string.ques_frequently));
                                    } else {
                                        ToastUtils.showShortToast(getString(R.string.ques_fail));
                                    }
                                }
                            }));
                        }
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }

            }
        });
        // Inflated without a parent because addHeaderView attaches it. It is added as not
        // selectable, so taps on it never reach the item click listener.
        headerView = LayoutInflater.from(this).inflate(R.layout.lesson_header2, null);
        subjectName = (TextView) headerView.findViewById(R.id.course_name);
        subjectteacher = (TextView) headerView.findViewById(R.id.course_teacher);
        subjectlesson = (TextView) headerView.findViewById(R.id.course_lessoon);
        subjectIcon = (ImageView) headerView.findViewById(R.id.course_icon);
        zhiboView1 = (View) headerView.findViewById(R.id.zhibo_view1);
        zhiboView2 = (View) headerView.findViewById(R.id.zhibo_view2);
        zhiboLayout1 = (LinearLayout) findViewById(R.id.zhibo_layout1);
        zhiboLayout2 = (LinearLayout) findViewById(R.id.zhibo_layout2);
        pr1 = (ProgressBar) findViewById(R.id.pr1);
        pr2 = (ProgressBar) findViewById(R.id.pr2);

        surfaceView = (TXCloudVideoView) findViewById(R.id.surface_view);
        mLivePlayer = new TXLivePlayer(this);
        mLivePlayer.setRenderMode(1);
        mLivePlayer.setPlayerView(surfaceView);

        surfaceView2 = (TXCloudVideoView) findViewById(R.id.surface_view2);
        guanbi = (ImageView) findViewById(R.id.guanbi);
        guanbi2 = (ImageView) findViewById(R.id.guanbi2);
        shouqi = (ImageView) findViewById(R.id.shouqi);
        shouqi2 = (ImageView) findViewById(R.id.shouqi2);
        zuidahua = (ImageView) findViewById(R.id.zuidahua);
        zuidahua2 = (ImageView) findViewById(R.id.zuidahua2);
        shuaxin = (ImageView) findViewById(R.id.shuaxin);
        shuaxin2 = (ImageView) findViewById(R.id.shuaxin2);
        guanbi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the resume-live hint only on the first close. Stopping with true also
                // clears the last frame from the view.
                if (tishi == 0) {
                    ToastUtils.showShortToast(getString(R.string.resume_live));
                    tishi = 1;
                }
                mLivePlayer.stopPlay(true);
                zhiboView1.setVisibility(View.GONE);
                zhiboLayout1.setVisibility(View.GONE);
            }
        });
        zuidahua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records that the full-screen player was opened before starting it. "cut" is 1
                // when the screenshot button is visible, otherwise 0, so the full-screen view can
                // match it.
                last = 3;
                Intent intent = new Intent(PersentLessonActivity.this, VideoActivity.class);//全屏播放直播
                intent.putExtra("path", path);
                intent.putExtra("cut", cutPic.getVisibility() == View.VISIBLE ? 1 : 0);
                startActivity(intent);
            }
        });
        shuaxin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Restarts the same path in place. Exceptions are only logged, so a failed
                    // restart leaves the overlay as it was.
                    mLivePlayer.startPlay(path, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        shuaxin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (tishi == 0) {
                        ToastUtils.showShortToast(getString(R.string.resume_live));
                        tishi = 1;
                    }
                    mLivePlayer.startPlay(path, 0);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
        shouqi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses to the small overlay: the large layout and its placeholder are hidden
                // and the second surface is shown. Message 106 follows one second later.
                zhiboLayout1.setVisibility(View.GONE);
                zhiboView1.setVisibility(View.GONE);
                zhiboLayout2.setVisibility(View.VISIBLE);
                zhiboView2.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.GONE);
                surfaceView2.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(106, 1000);

            }
        });
        guanbi2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLivePlayer.stopPlay(true);
                zhiboLayout2.setVisibility(View.GONE);
                zhiboView2.setVisibility(View.GONE);
            }
        });
        zuidahua2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                last = 3;
                Intent intent = new Intent(PersentLessonActivity.this, VideoActivity.class);//全屏播放直播
                intent.putExtra("path", path);
                intent.putExtra("cut", cutPic.getVisibility() == View.VISIBLE ? 1 : 0);
                startActivity(intent);
            }
        });
        shouqi2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zhiboLayout2.setVisibility(View.GONE);
                zhiboView2.setVisibility(View.GONE);
                zhiboLayout1.setVisibility(View.VISIBLE);
                zhiboView1.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.VISIBLE);
                surfaceView2.setVisibility(View.GONE);
                // Places the large overlay straight away with the same rule the scroll listener
                // uses, instead of waiting for the next scroll.
                int[] location1 = new int[2];
                zhiboView1.getLocationOnScreen(location1);
                if (location1[1] >= Utils.dp2px(70, PersentLessonActivity.this)) {
                    zhiboLayout1.setY(location1[1] - Utils.dp2px(70, PersentLessonActivity.this));
                } else {
                    zhiboLayout1.setY(0);
                }
                handler.sendEmptyMessage(100);
            }
        });
        // Must be added before the list gets an adapter on older platforms. Because of the header,
        // getItemAtPosition is used below rather than indexing the adapter list directly.
        lessonActList.addHeaderView(headerView, null, false);
        lessonActList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Act.current is static and is set before any branch, so the activity started
                // below reads the tapped item from it.
                Act.current = (Act) adapterView.getItemAtPosition(i);
                if (Act.current != null) {
                    // Status 5 items only show the deleted message and open nothing.
                    if (Act.current.getStatus() == 5) {
                        hite(getString(R.string.act_deleted));
                        return;
                    }
                    if (Act.current.getContent().getType() == 24000 && Act.current.getContent().getData().getMimeType() == 3) {
                        String exName = Act.current.getContent().getData().getData();
                        // The file is expected at userDataPath/courseId/actFile/dataId.extension,
                        // with the extension taken from the item's data string.
                        String filePath = iApp.getUserDataPath() + "/" + Course.current.getCourseId() + "/actFile/" + Act.current.getContent().getData().getDataId() + "." + exName;
                        File dataFile = new File(filePath);
                        if (exName.endsWith("doc") || exName.endsWith("docx") || exName.endsWith("xls") || exName.endsWith("ppt") || exName.endsWith("pdf")) {
                            if (dataFile.exists()) {
                                long fileLen = dataFile.length();
                                // A stored length of 0 means the size cannot be checked, so any
                                // existing file is opened. Otherwise the file must be at least
                                // that long to count as complete.
                                if (Act.current.getContent().getData().getDataLen() != 0) {
                                    if (fileLen >= Act.current.getContent().getData().getDataLen()) {
                                        Intent intent = new Intent(PersentLessonActivity.this, ReaderActivity.class);
                                        startActivity(intent);
                                    } else {
                                        // A short file is deleted only when no download is
                                        // running. The list is then reloaded from the database so
                                        // the item shows its not-downloaded state.
                                        if (!Act.current.getContent().isDown()) {
                                            dataFile.delete();
                                            hite(getString(R.string.data_no_down));
                                            adapter.setActList((ArrayList<Act>) Lesson.current.getCurActs(iApp.getEachDBManager()));
                                        } else {
                                            ToastUtils.showShortToast(getString(R.string.data_downing));
                                        }
                                    }
                                } else {
                                    Intent intent = new Intent(PersentLessonActivity.this, ReaderActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                if (Act.current.getContent().isDown()) {
                                    hite(getString(R.string.data_downing));
                                } else {
                                    hite(getString(R.string.data_no_down));
                                    adapter.setActList((ArrayList<Act>) Lesson.current.getCurActs(iApp.getEachDBManager()));
                                }
                            }

                        } else {
                            if (dataFile.exists()) {
                                long fileLen = dataFile.length();
                                if (Act.current.getContent().getData().getDataLen() != 0) {
                                    if (fileLen >= Act.current.getContent().getData().getDataLen()) {
                                        FileDisplayActivity.show(PersentLessonActivity.this, dataFile.getAbsolutePath(), 0);
                                    } else {
                                        // Unlike the document branch, a short file that is still
                                        // downloading shows no message here.
                                        if (!Act.current.getContent().isDown()) {
                                            dataFile.delete();
                                            hite(getString(R.string.data_no_down));
                                            adapter.setActList((ArrayList<Act>) Lesson.current.getCurActs(iApp.getEachDBManager()));
                                        }
                                    }
                                } else {
                                    FileDisplayActivity.show(PersentLessonActivity.this, dataFile.getAbsolutePath(), 0);
                                }
                            } else {
                                if (Act.current.getContent().isDown()) {
                                    hite(getString(R.string.data_downing));
                                } else {
                                    hite(getString(R.string.data_no_down));
                                    adapter.setActList((ArrayList<Act>) Lesson.current.getCurActs(iApp.getEachDBManager()));
                                }
                            }

                        }

                    } else if (Act.current.getContent().getType() == 24000 && Act.current.getContent().getData().getMimeType() == 7) {
                        ToastUtils.showShortToast(getString(R.string.no_support_file));
                    } else if (Act.current.getContent().getType() == 24003 || Act.current.getContent().getType() == 24012) {
                        // A group paper with no group number takes the lesson's group id. It
                        // refuses to open when the lesson has no group, which is a group id of 0
                        // or less.
                        if (Act.current.getContent().getType() == 24012 && Act.current.getGroupNum() == 0) {
                            if (Lesson.current.getGroupId() <= 0) {
                                ToastUtils.showShortToast(getString(R.string.no_group));
                                return;
                            }
                            Act.current.setGroupNum(Lesson.current.getGroupId(), iApp.getEachDBManager());
                        }
                        setReaded(Act.current.getContent());
                        Intent intent = new Intent(PersentLessonActivity.this, PaperActivity.class);
                        startActivity(intent);
                    } else if (Act.current.getContent().isDown()) {
                        ToastUtils.showShortToast(getString(R.string.data_downing));
                    } else if (Act.current.getContent().getType() == 24001) {
                        setReaded(Act.current.getContent());
                        Intent intent = new Intent(PersentLessonActivity.this, OptionActActivity.class);
                        startActivity(intent);
                    } else if (Act.current.getContent().getType() == 24002) {
                        setReaded(Act.current.getContent());
                        Intent intent = new Intent(PersentLessonActivity.this, ReplyActActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(PersentLessonActivity.this, DataActActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        lessonActList.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Views and positions from the previous scroll event are kept so the rows that just
            // left the screen can be found.
            private View firstView;
            private View lastView;
            private int lastVisibleItem;
            private boolean scrollFlag;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only touch scrolling and flings set the flag. Layout passes and programmatic
                // scrolls then never release videos.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        scrollFlag = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        scrollFlag = false;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        scrollFlag = true;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counts as "at top" when the header is within 5 px of the list's top padding. The
                // small tolerance stops the background from flickering around zero.
                if (lessonActList.getChildCount() > 0 && firstVisibleItem == 0 && (lessonActList.getChildAt(0).getTop() - lessonActList.getPaddingTop()) >= -5) {
                    if (type == 1) {
                        lessonTop.setBackgroundResource(R.drawable.s_pre_top1);
                        type = 2;
                    }
                } else {
                    if (type == 2) {
                        lessonTop.setBackgroundResource(R.drawable.s_top_layout_shape);
                        type = 1;
                    }
                }
                if (scrollFlag) {
                    // When the first visible position grows, the list moved up and the old first
                    // row left. Otherwise the old last row is released only if its position is
                    // past the new last visible one.
                    if (lastFirstVisibleItem < firstVisibleItem) {
                        // 上滑
                        gcView(firstView);
                    } else {
                        // 下滑
                        if (lastVisibleItem > firstVisibleItem + visibleItemCount - 1) {
                            gcView(lastView);
                        }
                    }

                    lastFirstVisibleItem = firstVisibleItem;
                    // Positions include the header, so position 0 is the header view.
                    lastVisibleItem = firstVisibleItem + visibleItemCount - 1;

                    firstView = view.getChildAt(0);
                    lastView = view.getChildAt(visibleItemCount - 1);
                }
                int[] location1 = new int[2];
                zhiboView1.getLocationOnScreen(location1);

                // Pins the large overlay 70 dp above its placeholder in the header and clamps at 0
                // so it never goes above the list. For example, at density 3, 70 dp is 210 px, so
                // a placeholder at y 400 gives setY(190), and one at y 150 gives setY(0).
                if (location1[1] >= Utils.dp2px(70, PersentLessonActivity.this)) {
                    zhiboLayout1.setY(location1[1] - Utils.dp2px(70, PersentLessonActivity.this));
                } else {
                    zhiboLayout1.setY(0);
                }

                int[] location2 = new int[2];
                zhiboView2.getLocationOnScreen(location2);
                // The small overlay also follows the placeholder's x position, because the
                // placeholder is not full width.
                zhiboLayout2.setX(location2[0]);
                if (location2[1] >= Utils.dp2px(70, PersentLessonActivity.this)) {
                    zhiboLayout2.setY(location2[1] - Utils.dp2px(70, PersentLessonActivity.this));
                } else {
                    zhiboLayout2.setY(0);
                }
            }

            // 释放滑出屏幕且未全屏的视频
            private void gcView(View view) {
                // Scrolled-off rows are reused, so only the embedded player in the row is
                // released. A player in full screen is left playing.
                if (view != null) {
                    VideoView videoView = (VideoView) view.findViewById(R.id.data_video);
                    if (videoView != null) {
                        if (!videoView.isFullScreen()) {
                            videoView.release();
                        }
                    }
                }
            }
        });
        // The handler messages are posted after initWithSvr. They run once onCreate returns, not
        // inline.
        initWithSvr();
        handler.sendEmptyMessage(0x3);
        handler.sendEmptyMessage(0x66);
        handler.sendEmptyMessage(0x12);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the static display is not assigned here. It keeps its previous value,
            // which is null if it was never set.
            rtspDisplay = getInstance();
        }

        mLivePlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                // Events 2006 and -2301 both post message 105. Event 2004 posts 103 after a 100 ms
                // delay.
                if (event == 2006 || event == -2301) {
                    handler.sendEmptyMessage(105);
                } else if (event == 2004) {
                    handler.sendEmptyMessageDelayed(103, 100);
                }
            }

            @Override
            public void onNetStatus(Bundle status) {

            }
        });


        layoutTop.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Opening the drawer always forces portrait, replacing the orientation locked at
                // creation. Closing it does not restore that orientation.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        });

    }
}
