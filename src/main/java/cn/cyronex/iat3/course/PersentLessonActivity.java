/*
 * Drives the student side of a running lesson over a socket client. onCreate builds the views and
 * calls initWithSvr; once connected, onConSuccess registers a handler for each server push and
 * logs in, and a successful login ends in message 4 with arg1 2, which starts getMax and getStat.
 * getMax seeds svrMax, and the getAct/getActState pair then loads acts one number at a time until
 * the stored maximum matches. Replies and pushes reach the views through runOnUiThread or numbered
 * MyHandler messages, where codes 3, 17, 18 and 102 poll by rescheduling themselves. Message 5 or
 * 25 tears the whole session down.
 */
package cn.cyronex.iat3.course;
import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.ImageViewActivity;
import cn.cyronex.iat3.ImageViewActivity2;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.ActGroup;
import cn.cyronex.iat3.bean.ClazzMsg;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.DataModule;
import cn.cyronex.iat3.bean.DataResource;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.bean.Option;
import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.course.adapter.ActListAdapter;
import cn.cyronex.iat3.course.bean.GroupEvent;
import cn.cyronex.iat3.course.callback.ConnCallBack;
import cn.cyronex.iat3.course.callback.LoginCallBack;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.SigninCallBack;
import cn.cyronex.iat3.course.callback.TPCallBack;
import cn.cyronex.iat3.course.utils.SocketP2PCLient;
import cn.cyronex.iat3.course.view.HeartLayout;
import cn.cyronex.iat3.own.bean.EvaluateBean;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.proto.module.ExResourceModPb;
import cn.cyronex.iat3.utils.AppManager;
import cn.cyronex.iat3.utils.DataChangeEvent;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MediaManager;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.StreamService;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import cn.cyronex.iat3.view.MyWebView;
import cn.cyronex.sdk.ClearEditText;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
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
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import org.greenrobot.eventbus.EventBus;
import permison.PermissonUtil;
import permison.listener.PermissionListener;

/**
 * One instance serves as its own click listener, connection callback and RTSP connection checker,
 * so all these callbacks read and write the same fields.
 *
 * Screen for a lesson in progress: the activity list with a course header, question and hand-up
 * input, two live-stream overlays and an embedded web view. The static fields are shared by every
 * instance and are reassigned on each onCreate.
 *
 * Lesson screen for a connected presentation. It requests screenshots, acts and answers through
 * the shared client and writes the received files under lessonPath. Some multiple-choice scoring
 * is also done locally.
 *
 * Screen for a lesson in progress. It listens to the lesson socket client for server pushes and
 * updates the stored lesson, acts, groups and dialogs.
 *
 * This is the screen of a running lesson. Server and UI events arrive as numbered messages on
 * MyHandler, and session state lives in static fields shared with other screens.
 */
public class PersentLessonActivity extends BaseActivity implements View.OnClickListener, ConnCallBack,
        ConnectCheckerRtsp {

    /**
     * Shown or hidden by messages 8 and 19 from the getAirplay flag of the reply. A click either
     * starts the screen stream flow through getScreenWH or stops a stream that is already running.
     */
    @InjectView(R.id.screen_opt)
    ImageView screenOpt;

    /**
     * Set in message 4 (arg1 2): t_type when Persent.current is null or its conMode is 4, p_type
     * otherwise.
     */
    @InjectView(R.id.type)
    ImageView typeIv;
    /**
     * Visibility follows the rtsp flag of messages 8 and 19. Its click listener is attached only
     * after login (message 4, arg1 2), and message 102 swaps its image every second while
     * mLivePlayer is playing.
     */
    @InjectView(R.id.video)
    ImageView video;
    /**
     * Hidden until a non-zero group id is known; onResume, message 4 and push 301009 show it with
     * a stroked fake-bold paint. A click asks the server (302035) for the group choice and opens
     * it through message 9.
     */
    @InjectView(R.id.group_id)
    TextView groupId;

    /**
     * This is static, so the value outlives any single activity instance and is shared with every
     * instance and with other classes that read it.
     *
     * Folder for activity files of the current course: user data path / course id / actFile.
     *
     * Static folder for act files of the current course. It is set once the apply result is
     * accepted.
     */
    public static String lessonPath;//当前课程文件夹

    // 互动界面
    @InjectView(R.id.lesson_act_list)
    ListView lessonActList;
    // 提问编辑框
    @InjectView(R.id.lesson_question)
    ClearEditText lessonQuestion;
    @InjectView(R.id.lesson_bottom)
    RelativeLayout lessonBottom;
    @InjectView(R.id.lesson_top)
    LinearLayout lessonTop;
    @InjectView(R.id.lesson_switch)
    ImageButton lessonSwitch;
    // 举手按钮
    @InjectView(R.id.lesson_handup)
    Button lessonHandup;
    // 爱心布局
    @InjectView(R.id.heart_layout)
    HeartLayout heartLayout;
    // 点赞按钮
    @InjectView(R.id.heart_btn)
    ImageView heartBtn;
    /**
     * Root drawer layout. onCreate locks it closed, so the right drawer only opens through
     * openDrawer in the video click handler when path starts with kzkt. Its view tree observer
     * also drives the keyboard check in possiblyResizeChildOfContent.
     */
    @InjectView(R.id.layout_top)
    DrawerLayout layoutTop;
    // 进度条
    @InjectView(R.id.progress_bar_h)
    ProgressBar progressBar;
    /**
     * Shows the number of stored screenshots of the current lesson and is hidden when there are
     * none; a click opens PictureNoteActivity.
     */
    @InjectView(R.id.cut_pic_num)
    TextView cutPicNum;
    /**
     * Closes the right drawer.
     */
    @InjectView(R.id.img_back22)
    ImageView imgBack22;
    /**
     * Together with evalNum opens CourseEvaluateActivity; message 23 shows both when evaluateBeans
     * has entries, message 24 hides them.
     */
    @InjectView(R.id.eval_list)
    ImageView evalList;
    // 截屏
    @InjectView(R.id.cut_pic)
    ImageButton cutPic;
    /**
     * Preview of the newest screenshot. It is made visible and faded from opaque to transparent
     * over 3000 ms, and setFillAfter keeps it transparent afterwards until the next screenshot.
     */
    @InjectView(R.id.cut_pic_iv)
    ImageView cutPicIv;
    /**
     * Text is the size of evaluateBeans, written by message 23.
     */
    @InjectView(R.id.eval_num)
    TextView evalNum;
    /**
     * Opens the same leave confirmation (edialog) as the Back key.
     */
    @InjectView(R.id.text_back)
    TextView textBack;
    @InjectView(R.id.touping_view)
    RelativeLayout toupingView;
    /**
     * Blinked by message 3 every 500 ms while rtspDisplay is streaming, hidden otherwise.
     */
    @InjectView(R.id.touping_red)
    View toupingRed;
    @InjectView(R.id.top2)
    RelativeLayout top2;
    /**
     * Set up in onCreate; loginKzkt loads the URL returned by the center into it, and message 5
     * destroys it during teardown.
     */
    @InjectView(R.id.zhibo_wv)
    WebView zhiboWv;
    /**
     * RTSP target chosen in chooseScreen from the presenter host or the team screen IP, both with
     * port 5000; onActivityResult streams to it or hands it to StreamService.
     */
    private String rtspUrl;
    /**
     * Position in accounts of the student whose answer is being marked. Push 301017 resets it to 0
     * and subStuAnswerScore advances it after each accepted score.
     */
    private int index;

    ImageView subjectIcon;
    TextView subjectName;
    TextView subjectlesson;
    TextView subjectteacher;
    /**
     * Time in ms of the last screenshot request that was let through. Being static, the 3000 ms
     * throttle in onClick also holds across instances of this activity.
     */
    public static long lastCutScreen;
    /**
     * Slice lists of the two header pie charts. They are created on the first initPie call and
     * afterwards cleared and refilled in place, so the charts keep the data sets built by setData.
     */
    private ArrayList<PieEntry> entries1, entries2;
    /**
     * Reset by markAnswer for each H5 answer. JavascriptInterface appends each distinct image
     * source once, and the position i of a source maps to the cached file tmp2/art<i>.png under
     * the user data path.
     */
    private List<String> images;//一个帖子的所有图片

    /**
     * Static player created anew in each onCreate and bound to surfaceView or surfaceView2 by
     * messages 100, 101 and 106. Message 5 stops it and sets it to null, so code that can run
     * after teardown has to check for null.
     */
    public static TXLivePlayer mLivePlayer;
    /**
     * Render targets of mLivePlayer; the shouqi buttons keep exactly one of the two visible
     * together with its overlay.
     */
    private TXCloudVideoView surfaceView, surfaceView2;

    /**
     * Tick counter of message 102; its parity picks shiping1 or shiping2 each second while the
     * player is playing.
     */
    private int zbNum;
    /**
     * Sign-in reply stored by sign when the server did not accept the student at once. Push 302093
     * replays it into DataModule.lessonLogin together with id2 and pwd2 when the apply result is
     * 1.
     */
    private LessonProto.LessonLoginRes loginRes;
    /**
     * Student id kept with loginRes for the deferred login in push 302093.
     */
    private String id2;
    /**
     * Set to true after every chat list reply in getMsgs.
     */
    private boolean isSync;
    /**
     * Created lazily by message 1. Several paths check it for null because list refreshes
     * (setReaded, possiblyResizeChildOfContent, message 2) can be requested before the first
     * message 1 has run.
     */
    private ActListAdapter adapter;
    /**
     * Inflated once in onCreate and added as a non-selectable list header. It holds the course
     * labels, the two pie charts and the placeholder views zhiboView1 and zhiboView2 whose screen
     * positions the floating overlays copy.
     */
    private View headerView;
    /**
     * svrMax starts at -1, unlike tishi, which starts at the int default of 0.
     *
     * Stays 0 until the resume-live hint has been shown once. After that the close and refresh
     * buttons skip the toast for the rest of this instance.
     *
     * Highest activity number reported by the server; -1 means no reply has arrived yet.
     */
    private int tishi, svrMax = -1;
    /**
     * Counter for message 3, decremented every 500 ms to get an alternating parity. At that rate
     * 100000 ticks last about 13.9 hours; after that the value turns negative, and even negatives
     * still give 0 from % 2, so the blink keeps alternating.
     */
    private int tpNum = 100000;

    /**
     * Both start at 1, not the int default of 0.
     *
     * Tracks which background the top bar shows: 1 is the scrolled style, 2 is the at-top style.
     * The scroll listener checks it so the drawable is only set when the state changes.
     */
    private int last = 1, type = 1;
    /**
     * False until the first GetStat reply (message 8) sets it. Afterwards the loading dialog is
     * skipped in initWithSvr and login, and a login success shows the reconnect toasts instead of
     * the first-login ones.
     */
    private boolean islogin;
    /**
     * Starts true. shouldOverrideUrlLoading in the marking web view clears it when a link is
     * followed, and openImage then skips one image click and sets it back.
     */
    private boolean tiaozhuan = true;
    private IatApplication iApp;

    /**
     * Static, so every instance of this activity shares one socket client. The same applies to
     * rtspDisplay.
     *
     * Kept static so the same socket client is reachable outside this activity instance.
     */
    public static SocketP2PCLient client;
    /**
     * Set only inside a successful getEvals reply, and isSyncExend only inside a getExtendActs
     * reply; until then every getActState call that finds the act list complete requests them
     * again.
     */
    private boolean isSyncEval;
    private boolean isSyncExend;
    /**
     * Students to mark, taken from a push 301017 of type 1 and walked through with index by
     * subStuAnswerScore.
     */
    private List<LessonProto.StudentMarkPb> accounts;
    /**
     * Used to post and cancel the streaming notification with id 1234.
     */
    private NotificationManager notificationManager;
    /**
     * Last visible window height seen by possiblyResizeChildOfContent; it starts at 0, so the
     * first layout pass always runs the check.
     */
    private int usableHeightPrevious;
    /**
     * Stream size computed in chooseScreen by scaling the device size down to the chosen remote
     * screen.
     */
    private int screenW, screenH;

    /**
     * Live stream path: the bigPath of the first login video named live. A value starting with
     * kzkt is shown in zhiboWv through loginKzkt and the drawer instead of mLivePlayer; any other
     * value is passed to startPlay by message 105 and the refresh buttons. It keeps its previous
     * value when a login reply has no such video.
     */
    String path;

    /**
     * Password kept with id2 for the deferred login in push 302093.
     */
    private String pwd2;

    /**
     * Leave confirmation built once and shared by the Back key and text_back; confirming sends
     * message 5.
     */
    private Dialog edialog;
    /**
     * Dialog from DataModule.remind (message 12); message 6 dismisses it before showing the quick
     * dialog.
     */
    private Dialog tdialog;
    /**
     * Sign-in dialog from DataModule.signin, built by message 4 with arg1 1 or 6.
     */
    private Dialog sdialog;
    /**
     * Scoring dialog, replaced on every markAnswer call and dismissed after a score is sent, on
     * push 301019 and on teardown.
     */
    private Dialog msdialog;
    /**
     * Quick dialog from message 6; push 301023 dismisses it and sets it to null. chooseScreen
     * declares a local of the same name and does not touch this field.
     */
    private Dialog qdialog;
    /**
     * Dialog from DataModule.markScore (message 11); push 301019 dismisses it and sets it to null
     * so the next message 11 builds a new one.
     */
    private Dialog mdialog;
    /**
     * Account and password dialog built anew by message 4 with arg1 3 or 4.
     */
    private Dialog ndialog;
    /**
     * Id login dialog from DataModule.idLoginDialog, message 4 with arg1 5.
     */
    private Dialog odialog;
    /**
     * Group dialog from message 7; a second message 7 is ignored while it is showing.
     */
    private Dialog gdialog;
    /**
     * Waiting dialog shown by sign until push 302093 answers; message 4 arg1 2 dismisses it.
     */
    private Dialog aldialog;
    /**
     * Loading dialog shown while connecting or logging in and dismissed by every login reply and
     * connection failure.
     */
    private Dialog ldialog;
    /**
     * Placeholders inside the list header. The floating zhiboLayout1 and zhiboLayout2 are moved to
     * their screen positions on each scroll, so the overlays follow the header while the list
     * moves.
     */
    private View zhiboView1;
    private View zhiboView2;
    /**
     * Floating containers of the two overlays, found on the activity layout; only one of them is
     * visible at a time.
     */
    private LinearLayout zhiboLayout1;
    private LinearLayout zhiboLayout2;
    /**
     * Spinners over both overlays; message 104 shows them, and message 103 hides them 100 ms after
     * play event 2004.
     */
    private ProgressBar pr1;
    private ProgressBar pr2;
    /**
     * Overlay 1 buttons (full screen, refresh, close, collapse) and their overlay 2 counterparts;
     * their listeners are set in onCreate.
     */
    private ImageView zuidahua;
    private ImageView shuaxin;
    private ImageView guanbi;
    private ImageView zuidahua2;
    private ImageView shuaxin2;
    private ImageView guanbi2;
    private ImageView shouqi;
    private ImageView shouqi2;
    /**
     * First visible list position recorded by the scroll listener while the user scrolls;
     * possiblyResizeChildOfContent restores the list to it after the keyboard closes.
     */
    private int lastFirstVisibleItem;
    /**
     * Static list of evaluation plans, replaced by an empty list in each onCreate and filled by
     * getEvals and push 301033 only with plans it does not already contain.
     */
    public static List<EvaluateBean> evaluateBeans;
    /**
     * Static queue of chat message numbers whose attachments still need fetching. getMsgs appends
     * non-text ones and message 18 fetches the head with getChat, which removes it after the
     * reply. The synchronized wrapper covers access from the getChat callback as well as from the
     * UI thread.
     */
    public static List<Long> nums;
    /**
     * This is static and not final, so other code may change it at run time, and every instance
     * sees the change.
     *
     * This is the chat poll interval in ms while the lesson has no group.
     */
    public static long CHAT_TIME = 5000;
    /**
     * Countdown of 3 seconds started when the hand-up button is shown; when it finishes the
     * question box comes back. onClick cancels it before each manual switch, so an older countdown
     * can not flip the new state.
     */
    private CountDownTimer switchTimer;
    /**
     * Folder for chat attachments; message 4 arg1 2 sets it to the same actFile folder as
     * lessonPath.
     */
    private String chatPath;//当前课程聊天内容文件夹
    /**
     * Created in onCreate before the first message is sent; socket callbacks use it to move view
     * work onto the main thread.
     */
    private MyHandler handler;
    /**
     * Request codes for the screen capture intent. onActivityResult accepts both codes, but only
     * REQUEST_CODE_STREAM starts a stream.
     */
    private final int REQUEST_CODE_STREAM = 179;
    private final int REQUEST_CODE_RECORD = 180;
    /**
     * Device id sent as udid with login and sign-in requests; onCreate chooses it by API level and
     * permission.
     */
    private String imei;
    /**
     * Shared RTSP screen streamer assigned from getInstance in onCreate on API 21 and above, so it
     * stays null below that; each use in this class sits behind an API level check.
     */
    public static RtspDisplay rtspDisplay;
    /**
     * Target file field assigned in getGroupWorkAnswer; getActAnswer declares a local of the same
     * name and leaves this field alone.
     */
    private File file1;
    /**
     * Keeps onResume from adding the global layout listener more than once per instance, although
     * onResume runs on every return to the screen.
     */
    private boolean layoutListenerAdded;

    /**
     * Builds the screen and starts the session. The handler exists before the first
     * sendEmptyMessage, and the header and overlay views are looked up before initWithSvr and
     * before the queued messages 17, 3, 102 and 18, which run only after onCreate returns and all
     * use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.persent_lesson_activity);
        // Binds the @InjectView fields; any use of them has to come after this call.
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //手机页面锁屏失效设置
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        iApp = (IatApplication) getApplication();
        // Locks the activity to the orientation it starts in; the drawer listener later forces
        // portrait when the drawer opens.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Sync flags start over for each instance; evaluateBeans is static, so giving it a new
        // list drops plans left from an earlier lesson.
        isSync = false;
        isSyncExend = false;
        isSyncEval = false;
        evaluateBeans = new ArrayList<>();
        handler = new MyHandler(this);


        // On API 29 and above the id is a UUID built from ANDROID_ID by getDeviceUUid, and getUUID
        // is used when ANDROID_ID is empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {  //在android 10上获取imei等需要用户权限
            imei = getDeviceUUid();
            if (imei == null) imei = getUUID();
        } else {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            // Below API 29 getDeviceId is read only when READ_PHONE_STATE is already granted. When
            // it is not, the permission is requested, but havePermission does nothing, so imei
            // stays null for this instance and falls back to ANDROID_ID just below.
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
        // Zoom is turned off while JavaScript, DOM storage, plugins and automatic image loading
        // are turned on for the page loginKzkt loads here.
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
                // It shows again while a later page loads.
                if (newProgress == 100) {
                    // 网页加载完成
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        // Every link is loaded inside zhiboWv itself, and returning true keeps the navigation in
        // this view.
        zhiboWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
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

        // Swiping can not open the drawer; only the video click handler opens it, for a kzkt path.
        layoutTop.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // 0x11 is message 17, the chat poll. It reschedules itself every CHAT_TIME ms and requests
        // messages only once the lesson has a group.
        handler.sendEmptyMessage(0x11);
        // Each instance gets a fresh synchronized queue; because the field is static, a queue left
        // from a previous instance is dropped.
        nums = Collections.synchronizedList(new ArrayList<Long>());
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
        // Sends the typed question when the IME action is SEND. The request is built before the
        // action check but only emitted for SEND with non-empty text that passes getLimitData;
        // returning false for other actions lets the default handling run. dispatchKeyEvent sends
        // the same request for a hardware Enter key.
        lessonQuestion.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                String msg = textView.getText().toString();
                LessonProto.AskReq.Builder builder = LessonProto.AskReq.newBuilder();
                CommunalProto.DataResourcePb.Builder data = CommunalProto.DataResourcePb.newBuilder();
                data.setId(0);
                data.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                data.setMimeType(CommunalProto.MimeType2.MT_TEXT);
                data.setData(msg);
                builder.setAskData(data.build());
                final LessonProto.AskReq req = builder.build();
                if (i == EditorInfo.IME_ACTION_SEND) {
                    if (msg.length() > 0) {
                        if (!getLimitData(msg)) {
                            ToastUtils.showShortToast(getString(R.string.ques_data_exceed));
                        } else {

                            InputMethodManager imm =
                                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                            // The box is cleared and the keyboard hidden as soon as the request
                            // goes out; the reply only drives a toast.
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
                                    // Error code -2 shows ques_frequently; every other code shows
                                    // the generic ques_fail toast.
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
        // The header is inflated without a parent and its views are looked up on headerView, while
        // the overlay layouts, spinners, surfaces and buttons come from the activity layout
        // through findViewById.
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
        // A new player replaces the static one for this instance; render mode 1 and the first
        // surface are set before any message can call startPlay.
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
        // Stops playback and hides overlay 1 with its placeholder. The first close or refresh2
        // click in this instance shows the resume_live hint, tracked by tishi.
        guanbi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tishi == 0) {
                    ToastUtils.showShortToast(getString(R.string.resume_live));
                    tishi = 1;
                }
                mLivePlayer.stopPlay(true);
                zhiboView1.setVisibility(View.GONE);
                zhiboLayout1.setVisibility(View.GONE);
            }
        });
        // Opens VideoActivity with the same path and a cut extra of 1 when the screenshot button
        // is visible, 0 otherwise. last becomes 3, which matches neither overlay, until onResume
        // sets it back from whichever overlay is still visible.
        zuidahua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                last = 3;
                Intent intent = new Intent(PersentLessonActivity.this, VideoActivity.class);//全屏播放直播
                intent.putExtra("path", path);
                intent.putExtra("cut", cutPic.getVisibility() == View.VISIBLE ? 1 : 0);
                startActivity(intent);
            }
        });
        // Restarts playback from path; an exception from startPlay is only printed.
        shuaxin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mLivePlayer.startPlay(path, TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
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
                    mLivePlayer.startPlay(path, TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
        // Collapses overlay 1 into overlay 2 and makes surfaceView2 visible. Message 106 runs 1000
        // ms later; it reads zhiboView2's screen position, places zhiboLayout2 there, rebinds the
        // player and sets last to 2.
        shouqi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Switches back to overlay 1 and places it at once: zhiboLayout1 sits 70 dp above
        // zhiboView1's screen y, clamped to 0. Message 100 then rebinds the player to surfaceView
        // and sets last to 1.
        shouqi2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zhiboLayout2.setVisibility(View.GONE);
                zhiboView2.setVisibility(View.GONE);
                zhiboLayout1.setVisibility(View.VISIBLE);
                zhiboView1.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.VISIBLE);
                surfaceView2.setVisibility(View.GONE);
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
        // The header takes list position 0 and can not be selected, so item positions are shifted
        // by one; the click listener therefore reads items through getItemAtPosition, which
        // accounts for the header.
        lessonActList.addHeaderView(headerView, null, false);
        // Opens the act under the tap. Act.current is a static assigned before any branch, and the
        // screens opened here read it. An act with status 5 only shows act_deleted.
        lessonActList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Act.current = (Act) adapterView.getItemAtPosition(i);
                if (Act.current != null) {
                    if (Act.current.getStatus() == 5) {
                        hite(getString(R.string.act_deleted));
                        return;
                    }
                    // Type 24000 with mime type 3 is a stored file named <dataId>.<ext> in the
                    // course's actFile folder, where ext is the content data. The doc, docx, xls,
                    // ppt and pdf endings open in ReaderActivity, all others in
                    // FileDisplayActivity.
                    if (Act.current.getContent().getType() == 24000 && Act.current.getContent().getData().getMimeType() == 3) {
                        String exName = Act.current.getContent().getData().getData();
                        String filePath = iApp.getUserDataPath() + "/" + Course.current.getCourseId() + "/actFile/" + Act.current.getContent().getData().getDataId() + "." + exName;
                        File dataFile = new File(filePath);
                        if (exName.endsWith("doc") || exName.endsWith("docx") || exName.endsWith("xls") || exName.endsWith("ppt") || exName.endsWith("pdf")) {
                            if (dataFile.exists()) {
                                long fileLen = dataFile.length();
                                // A file counts as complete when its length reaches dataLen, and a
                                // dataLen of 0 skips the check. Example: dataLen 5000 and 3000
                                // bytes on disk while not downloading deletes the partial file,
                                // shows data_no_down and refreshes the list; the same file while
                                // downloading only shows data_downing.
                                if (Act.current.getContent().getData().getDataLen() != 0) {
                                    if (fileLen >= Act.current.getContent().getData().getDataLen()) {
                                        Intent intent = new Intent(PersentLessonActivity.this, ReaderActivity.class);
                                        startActivity(intent);
                                    } else {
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
        // Keeps the top bar style in step with the list, releases video players that scroll out of
        // view and moves the floating overlays with the header placeholders.
        lessonActList.setOnScrollListener(new AbsListView.OnScrollListener() {

            private View firstView;
            private View lastView;
            private int lastVisibleItem;
            private boolean scrollFlag;

            // scrollFlag is true only while the user drags or flings, so onScroll skips the player
            // release for scrolls caused by layout changes or setSelection.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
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
                // The list counts as at the top when position 0 is first and its top lies at most
                // 5 px above the padding. Example: child top 3 with padding 8 gives -5 and still
                // counts; -6 switches to the scrolled style.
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
                // Scrolling up releases the row that was first before the move; scrolling down
                // releases the previous last row once it leaves the visible range. gcView leaves
                // players that are in full screen alone.
                if (scrollFlag) {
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
                    lastVisibleItem = firstVisibleItem + visibleItemCount - 1;

                    firstView = view.getChildAt(0);
                    lastView = view.getChildAt(visibleItemCount - 1);
                }
                // zhiboLayout1 is placed 70 dp above zhiboView1's screen y and clamped at 0.
                // Example: at density 3, 70 dp is 210 px, so a placeholder at y 400 puts the
                // overlay at 190 and one at y 100 puts it at 0. zhiboLayout2 also copies its
                // placeholder's x.
                int[] location1 = new int[2];
                zhiboView1.getLocationOnScreen(location1);

                if (location1[1] >= Utils.dp2px(70, PersentLessonActivity.this)) {
                    zhiboLayout1.setY(location1[1] - Utils.dp2px(70, PersentLessonActivity.this));
                } else {
                    zhiboLayout1.setY(0);
                }

                int[] location2 = new int[2];
                zhiboView2.getLocationOnScreen(location2);
                zhiboLayout2.setX(location2[0]);
                if (location2[1] >= Utils.dp2px(70, PersentLessonActivity.this)) {
                    zhiboLayout2.setY(location2[1] - Utils.dp2px(70, PersentLessonActivity.this));
                } else {
                    zhiboLayout2.setY(0);
                }
            }

            // 释放滑出屏幕且未全屏的视频
            private void gcView(View view) {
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
        // initWithSvr starts the connection; onConSuccess later registers the pushes and logs in.
        // 0x3 is message 3 (indicator blink every 500 ms), 0x66 is 102 (live icon animation every
        // second) and 0x12 is 18 (chat attachment queue).
        initWithSvr();
        handler.sendEmptyMessage(0x3);
        handler.sendEmptyMessage(0x66);
        handler.sendEmptyMessage(0x12);
        // rtspDisplay exists only on API 21 and above; getInstance reuses the static one left by
        // an earlier instance when there is one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rtspDisplay = getInstance();
        }

        // Play event 2006 or -2301 sends message 105, which calls startPlay with path again; event
        // 2004 hides both spinners 100 ms later. Other events and the net status are ignored.
        mLivePlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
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


        // Opening the drawer forces portrait; closing it leaves the orientation as it is.
        layoutTop.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        });

    }

    /**
     * 计算列表当前的纵向滚动距离
     *
     * @return
     */
    public int getScrollY() {
        // Estimates the scroll distance from the first visible child, taking every row to be as
        // tall as that child. Example: first visible position 3, row height 200 and child top -50
        // give 50 + 600 = 650. An empty list gives 0.
        View c = lessonActList.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = lessonActList.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }

    /**
     * Sends the question on a hardware Enter key down when the box has text, building the same ask
     * request (302041) as the editor action. The event is always passed on to super, also when a
     * question was sent.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN
                && lessonQuestion.getText().length() > 0) {
            String data = lessonQuestion.getText().toString();
            if (!getLimitData(data)) {
                ToastUtils.showShortToast(getString(R.string.ques_data_exceed));
            } else {
                LessonProto.AskReq.Builder askReq = LessonProto.AskReq.newBuilder();
                CommunalProto.DataResourcePb.Builder builder = CommunalProto.DataResourcePb.newBuilder();
                builder.setId(0L);
                builder.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                builder.setMimeType(CommunalProto.MimeType2.MT_TEXT);
                builder.setData(data);
                askReq.setAskData(builder.build());
                LessonProto.AskReq askReq2 = askReq.build();
                /**隐藏软键盘**/
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(lessonQuestion.getWindowToken(), 0);
                lessonQuestion.setText("");
                client.emit(302041, askReq2.toByteArray(), null, new ProtoCallback(LessonProto.AskRes.class, new TPCallBack<LessonProto.AskRes>() {
                    @Override
                    public void onData(LessonProto.AskRes paramT, byte[] response, File file) {
                        hite(getString(R.string.send_succ));
                    }

                    @Override
                    public void oError(int errorCode) {
                        if (errorCode == (-2)) {
                            ToastUtils.showShortToast(getString(R.string.ques_frequently));
                        } else {
                            ToastUtils.showShortToast(getString(R.string.ques_fail));
                        }
                    }
                }));
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Weighs the text against a limit of 400 units: each char whose UTF-8 form is 3 bytes costs 2,
     * every other char costs 1. Example: 你好ab costs 2+2+1+1 = 6, so at most 200 such chars pass.
     * substring splits a surrogate pair into halves that each encode to one replacement byte, so a
     * pair costs 2.
     */
    private boolean getLimitData(String data) {
        int len = 0;
        int allLen = data.length();
        for (int i = 0; i < allLen; i++) {
            String substring = data.substring(i, i + 1);
            try {
                byte[] bs = substring.getBytes("utf-8");
                if (bs.length == 3) {
                    len += 2;
                } else {
                    len++;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (len > 400)
            return false;
        return true;
    }

    /**
     * Returns the static rtspDisplay when one exists, otherwise a new one that uses this activity
     * as context and as its ConnectCheckerRtsp. The new object is not stored here; onCreate
     * assigns it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private RtspDisplay getInstance() {
        if (rtspDisplay == null) {
            return new RtspDisplay(PersentLessonActivity.this, true, PersentLessonActivity.this);
        }
        return rtspDisplay;
    }

    /**
     * VideoViewManager gets the back press first; the default handling runs only when it does not
     * consume it.
     */
    @Override
    public void onBackPressed() {
        if (!VideoViewManager.instance().onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Refreshes what other screens may have changed: the screenshot count, the act list and pie
     * (message 2), the group label and the evaluation badge. For a visible overlay it sets last,
     * rebinds the player through message 100 or 101 and restarts playback when the player is idle
     * and path is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Lesson.current != null && Lesson.current.getScreenshots(iApp.getEachDBManager()).size() > 0) {
            cutPicNum.setVisibility(View.VISIBLE);
            cutPicNum.setText("" + Lesson.current.getScreenshots(iApp.getEachDBManager()).size());
        } else {
            cutPicNum.setVisibility(View.GONE);
        }
        handler.sendEmptyMessage(2);


        if (Lesson.current != null && Lesson.current.getGroupId() != 0) {
            groupId.setVisibility(View.VISIBLE);
            TextPaint tp = groupId.getPaint();
            tp.setStrokeWidth(2.5f);
            tp.setFakeBoldText(true);
            groupId.setText(Lesson.current.getGroupId() + "");
        }


        if (evaluateBeans.size() > 0) {
            handler.sendEmptyMessage(23);
        } else {
            handler.sendEmptyMessage(24);
        }
        if (zhiboLayout1.getVisibility() == View.VISIBLE) {
            last = 1;
            handler.sendEmptyMessage(100);

            if (mLivePlayer != null && !mLivePlayer.isPlaying() && Utils.isNoEmpty(path)) {
                handler.sendEmptyMessage(105);
            }
        }
        if (zhiboLayout2.getVisibility() == View.VISIBLE) {
            last = 2;
            surfaceView2.invalidate();
            handler.sendEmptyMessage(101);
            if (mLivePlayer != null && !mLivePlayer.isPlaying() && Utils.isNoEmpty(path)) {
                handler.sendEmptyMessage(105);
            }
        }

        getSupportActionBar().hide();
        // The global layout listener is registered once; it calls possiblyResizeChildOfContent on
        // every layout pass.
        if (!layoutListenerAdded) {
            layoutListenerAdded = true;
            layoutTop.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            possiblyResizeChildOfContent();
                        }
                    });
        }
    }

    /**
     * Reacts only when the visible window height changes. A height loss of at most a quarter of
     * the root height counts as the keyboard being hidden, and the list is then put back to
     * lastFirstVisibleItem 250 ms later. Example: root 2000 and visible 1900 give 100 ≤ 500, so
     * the position is restored; visible 1200 gives 800 and only requestLayout runs.
     */
    private void possiblyResizeChildOfContent() {

        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = layoutTop.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            if (heightDifference <= (usableHeightSansKeyboard / 4)) {
                if (adapter != null) {
                    lessonActList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lessonActList.setSelection(lastFirstVisibleItem);
                        }
                    }, 250);
                }
            }
            layoutTop.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * Height of the visible display frame of the window, which shrinks when the soft keyboard
     * covers part of it.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        layoutTop.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    /**
     * Releases the players held by VideoViewManager each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        VideoViewManager.instance().release();
    }

    /**
     * Recomputes the two header charts. Only scored items count: a 24001 or 24002 act with a score
     * above 0 is one question, and a 24003 or 24012 act is one question that is answered when any
     * scored sub-item has an answer, while each of its scored sub-items adds to the point totals.
     */
    public void initPie() {

        int answered = 0;
        int unanswered = 0;
        int allScore = 0;
        int reScore = 0;

        // The act list is cast and cloned so the loop runs on its own list; the clone is shallow,
        // so the Act objects are shared.
        ArrayList<Act> acts = (ArrayList<Act>) ((ArrayList) Lesson.current.getCurActs(iApp.getEachDBManager())).clone();

        for (int i = 0; i < acts.size(); i++) {
            Act act = acts.get(i);
            Content content = act.getContent();

            if ((content.getType() == 24001 || content.getType() == 24002) && content.getScore() > 0) {

                if (content.getType() == 24001) {
                    // A 24001 answer counts when its data is non-empty and not the twelve-zero
                    // string; a 24002 answer needs a non-zero data id and non-empty data.
                    if (content.getAnswer() != null && Utils.isNoEmpty(content.getAnswer().getData()) && !content.getAnswer().getData().equals("000000000000")) {
                        answered++;
                    } else {
                        unanswered++;
                    }
                } else {
                    if (content.getAnswer() != null && (content.getAnswer().getDataId() != 0 && Utils.isNoEmpty(content.getAnswer().getData()))) {
                        answered++;
                    } else {
                        unanswered++;
                    }
                }
                if (content.getGotScore() > 0) {
                    reScore += content.getGotScore();
                }
                allScore += content.getScore();

            } else if (content.getType() == 24003 || content.getType() == 24012) {
                List<Content> contents = content.getContents(iApp.getEachDBManager());
                boolean isFill = false;
                for (int k = 0; k < contents.size(); k++) {
                    Content con = contents.get(k);
                    if (con.getType() == 24001 || con.getType() == 24002) {
                        if (con.getScore() > 0) {
                            if (con.getType() == 24001) {
                                if (con.getAnswer() != null && Utils.isNoEmpty(con.getAnswer().getData()) && !con.getAnswer().getData().equals("000000000000")) {
                                    isFill = true;
                                }
                            } else {
                                if (con.getAnswer() != null && (con.getAnswer().getDataId() != 0 && Utils.isNoEmpty(con.getAnswer().getData()))) {
                                    isFill = true;
                                }
                            }

                            if (con.getGotScore() > 0) {
                                reScore += con.getGotScore();
                            }
                            allScore += con.getScore();
                        }
                    }
                }
                if (isFill) {
                    answered++;
                } else {
                    unanswered++;
                }
            }
        }


        PieChart pie1 = (PieChart) headerView.findViewById(R.id.pie1);
        PieChart pie2 = (PieChart) headerView.findViewById(R.id.pie2);
        TextView tv1 = (TextView) headerView.findViewById(R.id.question_num);
        TextView tv2 = (TextView) headerView.findViewById(R.id.score_cnt);

        // Both percentages use integer division. Example: 3 answered of 7 gives 300 / 7 = 42,
        // drawn as slices 42 and 58 with 42% in the centre; 15 of 40 points gives 37 with 15 and
        // the score label in the centre. No questions or no points give 0. The first call styles
        // each chart through setData, later calls only refill and refresh.
        if (entries1 == null) {
            entries1 = new ArrayList<>();
            int i = answered + unanswered;
            int j = 0;
            if (i == 0) {
                j = 0;
            } else {
                j = (answered * 100) / i;
            }
            entries1.add(new PieEntry(j, ""));
            entries1.add(new PieEntry(100 - j, ""));

            setData(entries1, pie1, j + "%");
        } else {
            entries1.clear();
            int i = answered + unanswered;
            int j = 0;
            if (i == 0) {
                j = 0;
            } else {
                j = (answered * 100) / i;
            }
            entries1.add(new PieEntry(j, ""));
            entries1.add(new PieEntry(100 - j, ""));
            pie1.setCenterText(j + "%");
            pie1.notifyDataSetChanged();
            pie1.invalidate(); // refresh
        }

        if (entries2 == null) {
            entries2 = new ArrayList<>();
            int i = 0;
            if (allScore == 0) {
                i = 0;
            } else {
                i = (reScore * 100) / allScore;
            }
            entries2.add(new PieEntry(i, ""));
            entries2.add(new PieEntry(100 - i, ""));
            setData(entries2, pie2, reScore + getString(R.string.score));
        } else {
            entries2.clear();
            int i = 0;
            if (allScore == 0) {
                i = 0;
            } else {
                i = (reScore * 100) / allScore;
            }
            entries2.add(new PieEntry(i, ""));
            entries2.add(new PieEntry(100 - i, ""));
            pie2.setCenterText(reScore + getString(R.string.score));
            pie2.notifyDataSetChanged();
            pie2.invalidate(); // refresh
        }

        // Labels show the number of scored questions and the total points available.
        tv1.setText(getString(R.string.score_topic) + "(" + (answered + unanswered) + ")");
        tv2.setText(getString(R.string.total_score) + "(" + allScore + ")");


    }

    /**
     * Styles a donut chart: no description or legend, a white hole of radius 80, rotation starting
     * at 270 and two colours in entry order, so the first slice is the reached part. Slice values
     * are hidden by turning drawValues off, leaving the centre text as the only number.
     */
    private void setData(ArrayList<PieEntry> entries, PieChart mChart, String text) {

        mChart.setUsePercentValues(false);
        mChart.getDescription().setEnabled(false);
        mChart.setDragDecelerationFrictionCoef(0.95f);

        mChart.setCenterTextColor(Color.BLUE);
        mChart.setCenterTextTypeface(Typeface.DEFAULT_BOLD);
        mChart.setCenterText(text);

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        mChart.setHoleRadius(80f);
        mChart.setTransparentCircleRadius(64f);

        mChart.setDrawCenterText(true);

        mChart.setRotationAngle(270);
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);

        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {}

            @Override
            public void onNothingSelected() {}
        });

        mChart.animateY(1400, Easing.EaseInOutQuad);
        mChart.getLegend().setEnabled(false);
        mChart.setEntryLabelColor(Color.WHITE);
        mChart.setEntryLabelTextSize(8);

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(5f);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#00A2FF"));
        colors.add(Color.parseColor("#77FF9000"));

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(8f);
        data.setValueTextColor(Color.WHITE);
        mChart.setData(data);

        mChart.highlightValues(null);
        for (IDataSet iDataSet : mChart.getData().getDataSets()) {
            iDataSet.setDrawValues(false);
        }
        mChart.invalidate();
    }

    /**
     * The first Back press (repeat count 0) closes the right drawer when it is open; otherwise it
     * shows the leave confirmation, built once, and consumes the key. Confirming sends message 5
     * to end the lesson.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            if (layoutTop.isDrawerOpen(Gravity.RIGHT)) {
                layoutTop.closeDrawer(Gravity.RIGHT);
                return true;
            }
            if (this.edialog == null) {
                this.edialog = new Dialog(this, R.style.Dialog_FS);
                View view = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(R.layout.xiake_dialog, null);
                TextView cancel = (TextView) view.findViewById(R.id.cancel);
                TextView sure = (TextView) view.findViewById(R.id.sure);

                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        edialog.dismiss();
                    }
                });

                sure.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        edialog.dismiss();
                        handler.sendEmptyMessage(5);

                    }
                });

                this.edialog.setCancelable(false);
                this.edialog.setContentView(view);
                this.edialog.setCanceledOnTouchOutside(false);
                android.view.WindowManager.LayoutParams ll = edialog.getWindow()
                        .getAttributes();
                ll.gravity = Gravity.CENTER;
                ll.width = iApp.getScreenWidth() - 300;
                ll.height = WindowManager.LayoutParams.WRAP_CONTENT;
                edialog.getWindow().setAttributes(ll);
            }
            this.edialog.show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts a new socket client for Persent.current and does nothing when it is null. conMode is
     * reset to -1 before connecting, and connect gets this activity as its ConnCallBack, so
     * onConSuccess, onFaile or onFaile2 follows. Any exception from connect is only printed.
     */
    private void initWithSvr() {
        if (Persent.current != null) {
            Persent.current.setConMode(-1);
            client = new SocketP2PCLient(Persent.current, iApp);
            try {
                if (!islogin) {
                    loadDialog();
                }
                client.connect(PersentLessonActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建文件
     */
    private void doFile(Content c, byte[] resp, File file) {
        // Cuts one response payload into the files of a content. The payload, the temp file or
        // else the bytes, is one stream handed to Utils.cutFile again and again with a length, so
        // the items are read back to back: for 24003 and 24012 every sub-content in turn,
        // otherwise the content itself. Per item come its own data when its storage type is 25000,
        // then the options of a 24001 whose mime type is not 1, or the correct data of a 24002
        // with a data id.
        InputStream in = null;
        try {

            if (c.getType() == 24003 || c.getType() == 24012) {
                if (file != null) {
                    in = new FileInputStream(file);
                } else {
                    if (resp != null && resp.length > 0) {
                        in = new ByteArrayInputStream(resp);
                    }
                }

                List<Content> contents = c.getContents(iApp.getEachDBManager());
                for (int i = 0; in != null && i < contents.size(); i++) {
                    Content con = contents.get(i);
                    if (con.getData().getStorageType() == 25000) {
                        File f = childFile(lessonPath, con.getData().getDataId() + "." + con.getData().getData());
                        Utils.cutFile(in, con.getData().getDataLen(), f);
                    }
                    if (con.getType() == 24001) {
                        List<Option> options = con.getOptions(iApp.getEachDBManager());
                        for (int j = 0; j < options.size(); j++) {
                            Option op = options.get(j);
                            if (op.getData().getMimeType() != 1) {
                                File opf = childFile(lessonPath, op.getData().getDataId() + "." + op.getData().getData());
                                Utils.cutFile(in, op.getData().getDataLen(), opf);
                            }
                        }
                    } else if (con.getType() == 24002 && con.getCorrect() != null && con.getCorrect().getDataId() > 0) {
                        File f = childFile(lessonPath, con.getCorrect().getDataId() + "." + con.getCorrect().getData());
                        Utils.cutFile(in, con.getCorrect().getDataLen(), f);
                    }
                }
            } else {

                if (file != null && file.exists()) {
                    in = new FileInputStream(file);
                } else {
                    if (resp != null && resp.length > 0) {
                        in = new ByteArrayInputStream(resp);
                    }
                }


                if (in != null && c.getData().getStorageType() == 25000) {
                    File f = childFile(lessonPath, c.getData().getDataId() + "." + c.getData().getData());
                    Utils.cutFile(in, c.getData().getDataLen(), f);
                }
                if (c.getType() == 24001) {
                    List<Option> options = c.getOptions(iApp.getEachDBManager());
                    for (int j = 0; j < options.size(); j++) {
                        Option op = options.get(j);
                        if (op.getData().getMimeType() != 1) {
                            File opf = childFile(lessonPath, op.getData().getDataId() + "." + op.getData().getData());
                            Utils.cutFile(in, op.getData().getDataLen(), opf);
                        }
                    }
                } else if (c.getType() == 24002 && c.getCorrect() != null && c.getCorrect().getDataId() > 0) {
                    File f = childFile(lessonPath, c.getCorrect().getDataId() + "." + c.getCorrect().getData());
                    Utils.cutFile(in, c.getCorrect().getDataLen(), f);
                }
            }
            // The stream is closed before Utils.deleteDir is called on the temp file; the finally
            // block closes it again, which has no effect on a closed stream.
            closeQuietly(in);
            Utils.deleteDir(file);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Writes a non-text chat attachment (mime type other than 1) to chatPath as <dataId>.<ext>,
     * reading the temp file or else the bytes. Utils.deleteDir is called on the temp file in every
     * case, text messages included.
     */
    private void doChatFile(ClazzMsg msg, byte[] resp, File file) {
        if (msg.getData().getMimeType() != 1) {

            InputStream in = null;
            try {
                if (file != null) {
                    in = new FileInputStream(file);
                } else {
                    if (resp != null && resp.length > 0) {
                        in = new ByteArrayInputStream(resp);
                    }
                }
                if (in != null) {
                    File f = childFile(chatPath, msg.getData().getDataId() + "." + msg.getData().getData());
                    Utils.cutFile(in, msg.getData().getDataLen(), f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(in);
            }
        }
        Utils.deleteDir(file);
    }

    /**
     * 在指定文件夹下构建文件，只取名称的最后一段
     */
    private static File childFile(String dir, String name) {
        // Only the last name segment is kept. Example: dir /x with name a/b/c.jpg gives /x/c.jpg,
        // and ../y.png gives /x/y.png.
        return new File(dir + "/" + new File(name).getName());
    }

    /**
     * Null is ignored and a failing close is only printed, so it can sit in finally blocks without
     * hiding an earlier exception.
     */
    private static void closeQuietly(InputStream in) {
        if (in == null) return;
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes a login attempt through message 4. An empty id reopens a login dialog: arg1 3 when
     * the presenter has a center IP, else 5. With a center IP an empty password gives arg1 4,
     * which prefills the last id. Otherwise the loading dialog is shown on the UI thread and
     * loginS sends the request; without a center IP the password is not checked here.
     */
    public void login(String id, String pwd) {
        Message msg = new Message();
        msg.what = 4;
        if (id == null || TextUtils.isEmpty(id)) {
            if (Persent.current.getCenterIp() != null
                    && !TextUtils.isEmpty(Persent.current.getCenterIp())) {// 课堂上输错用户名密码
                msg.arg1 = 3;
            } else {
                msg.arg1 = 5; // 在外面输错账号
            }
            handler.sendMessage(msg);
        } else {
            if (Persent.current.getCenterIp() != null
                    && !TextUtils.isEmpty(Persent.current.getCenterIp())) {

                if (pwd == null || TextUtils.isEmpty(pwd)) {
                    msg.arg1 = 4;
                    handler.sendMessage(msg);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!islogin) {
                                loadDialog();
                            }
                        }
                    });
                    loginS(id, pwd);
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!islogin) {
                            loadDialog();
                        }
                    }
                });
                loginS(id, pwd);
            }
        }

    }

    /**
     * Sends the login request (302027) with id, password, imei and app version, and handles the
     * reply on the UI thread. A signin above 0 opens the sign-in dialog (mode 6 when signin is 1,
     * else mode 1) with subject and teacher as its text. A signin of 0 stores the login, picks the
     * live path, creates the actFile folder and sends message 4 arg1 2.
     */
    private void loginS(String id, String pwd) {

        final LessonProto.LessonLoginReq.Builder builder = LessonProto.LessonLoginReq.newBuilder();
        builder.setId(id);
        builder.setPassword(pwd);
        builder.setUdid(imei);
        builder.setVersionCode(iApp.getVersionCode());
        LessonProto.LessonLoginReq req = builder.build();

        client.emit(302027, req.toByteArray(),
                null, new ProtoCallback<LessonProto.LessonLoginRes>(
                        LessonProto.LessonLoginRes.class, new TPCallBack<LessonProto.LessonLoginRes>() {
                    @Override
                    public void onData(final LessonProto.LessonLoginRes loginRes, final byte[] rowData, File f) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ldialog != null) {
                                    ldialog.dismiss();
                                }
                                if (loginRes.getSignin() > 0) {// 该学生还没有签到
                                    int number = 1;
                                    if (loginRes.getSignin() == 1) {
                                        number = 6;
                                    }
                                    String error = String.format("%s\n%s",
                                            loginRes.getSubject(),
                                            loginRes.getTeacher());
                                    Message msg = new Message();
                                    msg.what = 4;
                                    msg.arg1 = number;
                                    Bundle b = new Bundle();
                                    b.putString("id", id);
                                    b.putString("pwd", pwd);
                                    if (error != null) {
                                        b.putString("error", error);
                                    }
                                    msg.setData(b);
                                    handler.sendMessage(msg);
                                } else {
                                    try {
                                        DataModule.instance.lessonLogin(loginRes, id,
                                                pwd, 0, "");
                                        Persent.current.setPcVersionCode(loginRes.getVersionCode());

                                        // path is taken from the first video named live and the
                                        // loop stops there. A path starting with kzkt does not
                                        // show overlay 1; message 8 hands it to loginKzkt.
                                        if (loginRes.getVideosCount() > 0) {
                                            for (int i = 0; i < loginRes.getVideosCount(); i++) {
                                                LessonProto.VideoPb videoPb = loginRes.getVideos(i);
                                                if (Utils.isNoEmpty(videoPb.getName())
                                                        && videoPb.getName().equals("live")) { //直播
                                                    path = videoPb.getBigPath();
                                                    break;
                                                }
                                            }
                                        }

                                        if (Utils.isNoEmpty(path) && !path.startsWith("kzkt")) {//路径不为空，且不为空直播类型
                                            zhiboView1.setVisibility(View.VISIBLE);
                                            zhiboLayout1.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // lessonPath is set even when lessonLogin threw, since it
                                    // comes after the catch; every later file write under it
                                    // depends on this.
                                    lessonPath = iApp.getUserDataPath() + "/" + Course.current.getCourseId() + "/actFile";
                                    Utils.makeDir(lessonPath);

                                    Message msg = new Message();
                                    msg.what = 4;
                                    msg.arg1 = 2;
                                    Bundle b = new Bundle();
                                    b.putString("error", "");
                                    msg.setData(b);
                                    handler.sendMessage(msg);
                                }
                            }
                        });
                    }

                    // The loading dialog is dismissed first. 10001 and 10002 reopen a login dialog
                    // through message 4: arg1 3 in class (a center IP, or for 10001 also isAdd 2),
                    // else 5. 90013 and any other code show a toast and end the lesson with
                    // message 5 after 2000 ms.
                    @Override
                    public void oError(final int code) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ldialog != null) {
                                    ldialog.dismiss();
                                }
                            }
                        });

                        if (code == 10001) {// 学号,密码错误
                            hite(getString(R.string.account_pwd_error));
                            Message msg = new Message();
                            msg.what = 4;

                            if ((Persent.current.getCenterIp() != null
                                    && !TextUtils.isEmpty(Persent.current
                                            .getCenterIp())) || Persent.current
                                    .getIsAdd() == 2) {// 课堂上输错用户名密码
                                msg.arg1 = 3;
                            } else {
                                msg.arg1 = 5; // 在外面输错账号
                            }
                            handler.sendMessage(msg);
                        } else if (code == 10002) {// 重复签到
                            hite(getString(R.string.repeat_sign));
                            Message msg = new Message();
                            msg.what = 4;
                            if (Persent.current.getCenterIp() != null
                                    && !TextUtils.isEmpty(Persent.current.getCenterIp())) {
                                msg.arg1 = 3;
                            } else {
                                msg.arg1 = 5;
                            }
                            handler.sendMessage(msg);
                        } else if (code == 90013) {
                            hite(getString(R.string.clazz_stu_full));
                            handler.sendEmptyMessageDelayed(5, 2000);
                        } else {
                            hite(getString(R.string.login_fail));
                            handler.sendEmptyMessageDelayed(5, 2000);
                        }
                    }
                }));
    }

    /**
     * Sign-in request (302029), like loginS but carrying the student's real name. signin 0 either
     * only confirms a repeated sign-in when already logged in, or completes the first login like
     * loginS. Any other value keeps id, password and reply in id2, pwd2 and loginRes and shows the
     * waiting dialog until push 302093 decides. Errors are ignored.
     */
    private void sign(final String id, final String pwd, final String sname) {

        final LessonProto.LessonLoginReq.Builder builder = LessonProto.LessonLoginReq.newBuilder();
        builder.setId(id);
        builder.setPassword(pwd);
        builder.setTruename(sname);
        builder.setUdid(imei);
        builder.setVersionCode(iApp.getVersionCode());
        LessonProto.LessonLoginReq req = builder.build();
        client.emit(302029, req.toByteArray(),
                null, new ProtoCallback<LessonProto.LessonLoginRes>(
                        LessonProto.LessonLoginRes.class, new TPCallBack<LessonProto.LessonLoginRes>() {
                    @Override
                    public void onData(final LessonProto.LessonLoginRes loginRes2, final byte[] rowData2, File f2) {


                        if (loginRes2.getSignin() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (islogin) {
                                        ToastUtils.showShortToast(getString(R.string.sign_succ));
                                    } else {
                                        try {
                                            DataModule.instance.lessonLogin(loginRes2, id,
                                                    pwd, 0, sname);
                                            Persent.current.setPcVersionCode(loginRes2.getVersionCode());

                                            if (loginRes2.getVideosCount() > 0) {
                                                for (int i = 0; i < loginRes2.getVideosCount(); i++) {
                                                    LessonProto.VideoPb videoPb = loginRes2.getVideos(i);
                                                    if (Utils.isNoEmpty(videoPb.getName())
                                                            && videoPb.getName().equals("live")) { //直播
                                                        path = videoPb.getBigPath();
                                                        break;
                                                    }
                                                }
                                            }

                                            if (Utils.isNoEmpty(path) && !path.startsWith("kzkt")) {//路径不为空，且不为空直播类型
                                                zhiboView1.setVisibility(View.VISIBLE);
                                                zhiboLayout1.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        lessonPath = iApp.getUserDataPath() + "/" + Course.current.getCourseId() + "/actFile";
                                        Utils.makeDir(lessonPath);

                                        Message msg = new Message();
                                        msg.what = 4;
                                        msg.arg1 = 2;
                                        Bundle b = new Bundle();
                                        msg.setData(b);
                                        handler.sendMessage(msg);
                                    }
                                }
                            });
                        } else {
                            id2 = id;
                            pwd2 = pwd;
                            loginRes = loginRes2;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    applyLoadDialog();
                                }
                            });
                        }
                    }

                    @Override
                    public void oError(int code) {
                    }

                }));
    }

    /**
     * Moves the act sync one step. With dbMax below svrMax it asks for act dbMax + 1 through
     * message 16, and getAct's reply calls this again, so acts arrive one at a time. Example:
     * dbMax 3 and svrMax 5 fetch 4, then 5, then stop. When equal it refreshes the pie and
     * requests extend and evaluation state if not yet synced. While svrMax is still -1 nothing is
     * fetched.
     */
    private void getActState() {//只能是+1的递增
        refreshActList(0);
        int dbMax = Lesson.current.getMaxActNum(iApp.getEachDBManager());
        if (dbMax < svrMax) {
            try {
                Message msg2 = new Message();
                msg2.what = 16;
                msg2.arg1 = dbMax + 1;
                handler.sendMessageDelayed(msg2, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (dbMax == svrMax) {//已经获取了所有的活动了
            refreshActList(1);
            if (!isSyncExend) {
                getExtendActs();
            }
            if (!isSyncEval) {
                getEvals();
            }

        }
    }

    /**
     * Toast wrapper used by the socket callbacks and click handlers.
     */
    public void hite(String msg) {
        ToastUtils.showShortToast(msg);
    }

    /**
     * Handles the buttons registered in onCreate; the overlay buttons have their own listeners.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.group_id:
                client.emit(302035, null, null, new ProtoCallback<LessonProto.PushSelectGroup>(
                        LessonProto.PushSelectGroup.class, new TPCallBack<LessonProto.PushSelectGroup>() {
                    @Override
                    public void onData(LessonProto.PushSelectGroup data, byte[] rowData, File file) {
                        Message msg = new Message();
                        msg.what = 9;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void oError(int code) {

                    }
                }));
                break;
            case R.id.img_back22:
                layoutTop.closeDrawer(Gravity.RIGHT);
                break;
            case R.id.text_back:
                if (edialog == null) {
                    edialog = new Dialog(this, R.style.Dialog_FS);
                    Context ctx = AppManager.getAppManager().currentActivity();
                    View view1 = LayoutInflater.from(ctx).inflate(
                            R.layout.xiake_dialog, null);
                    TextView cacel = (TextView) view1
                            .findViewById(R.id.cancel);
                    TextView sure = (TextView) view1.findViewById(R.id.sure);
                    cacel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            edialog.dismiss();
                        }
                    });

                    sure.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            edialog.dismiss();
                            handler.sendEmptyMessage(5);
                        }
                    });
                    edialog.setCancelable(false);
                    edialog.setContentView(view1);
                    edialog.setCanceledOnTouchOutside(false);
                    android.view.WindowManager.LayoutParams params = edialog
                            .getWindow().getAttributes();
                    params.gravity = Gravity.CENTER;
                    params.width = iApp.getScreenWidth() - 300;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    edialog.getWindow().setAttributes(params);
                }
                this.edialog.show();
                break;
            // Screen streaming needs API 21 and RECORD_AUDIO. When allowed, a click either starts
            // the flow (getScreenWH, message 20, chooseScreen, then onActivityResult) or, while
            // streaming, stops the stream, cancels the notification and stops StreamService.
            case R.id.screen_opt:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    this.hite(getString(R.string.no_support_rtsp));
                    return;
                }
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    PermissonUtil.checkPermission(this, new PermissionListener() {
                        @Override
                        public void havePermission() {
                            if (!rtspDisplay.isStreaming()) {
                                getScreenWH();
                            } else {
                                rtspDisplay.stopStream();
                                stopNotification();
                            }
                        }

                        @Override
                        public void requestPermissionFail() {
                            ToastUtils.showShortToast(getString(R.string.no_audio_per));
                        }
                    }, Manifest.permission.RECORD_AUDIO);
                } else {
                    if (!rtspDisplay.isStreaming()) {
                        getScreenWH();
                    } else {
                        rtspDisplay.stopStream();
                        stopNotification();
                    }
                }
                break;
            // Screenshots are limited to one per 3000 ms. Example: with the last request at 10000
            // ms, a click at 12500 is refused with cut_screen_fast and one at 13001 is sent.
            case R.id.cut_pic:
                long now = System.currentTimeMillis();
                if (now - lastCutScreen > 3000) {
                    lastCutScreen = now;
                    getScreenshot();
                } else {
                    ToastUtils.showShortToast(getString(R.string.cut_screen_fast));
                }
                break;
            case R.id.cut_pic_num:
                Intent intent = new Intent(PersentLessonActivity.this, PictureNoteActivity.class);
                startActivity(intent);
                break;
            // Swaps the question box for the hand-up button and starts the 3 second countdown that
            // swaps back; pressing again while the button shows swaps back at once.
            case R.id.lesson_switch:
                switchTimer.cancel();
                if (lessonQuestion.getVisibility() == View.VISIBLE) {
                    lessonQuestion.setVisibility(View.GONE);
                    lessonHandup.setVisibility(View.VISIBLE);
                    switchTimer.start();
                } else {
                    lessonQuestion.setVisibility(View.VISIBLE);
                    lessonHandup.setVisibility(View.GONE);
                }
                break;
            case R.id.eval_list:
            case R.id.eval_num:
                Intent intent1 = new Intent(PersentLessonActivity.this, CourseEvaluateActivity.class);
                startActivity(intent1);
                break;
            // The hand-up uses the ask code 302041 with no payload. The question box returns right
            // away instead of waiting for switchTimer.
            case R.id.lesson_handup:
                client.emit(302041, null, null, new ProtoCallback<LessonProto.AskRes>(
                        LessonProto.AskRes.class, new TPCallBack<LessonProto.AskRes>() {
                    @Override
                    public void onData(LessonProto.AskRes data, byte[] rowData, File file) {
                        hite(getString(R.string.send_succ));
                    }

                    @Override
                    public void oError(int code) {
                        if (code == -2) {// 提问太频繁
                            ToastUtils.showShortToast(getString(R.string.ques_frequently));
                        } else {// 其他问题
                            ToastUtils.showShortToast(getString(R.string.ques_fail));
                        }
                    }
                }));
                if (switchTimer != null) {
                    switchTimer.cancel();
                }
                lessonQuestion.setVisibility(View.VISIBLE);
                lessonHandup.setVisibility(View.GONE);
                break;
            // Sent only while the lesson's heart count is below 5. The count in the reply decides
            // the button: at 5 or more message 15 hides it, and an error hides it too. The heart
            // animation plays at once, before any reply.
            case R.id.heart_btn:
                if (Lesson.current.getHeartCnt() < 5) {
                    client.emit(302045, null, null, new ProtoCallback<LessonProto.EvaluateRes>(
                            LessonProto.EvaluateRes.class, new TPCallBack<LessonProto.EvaluateRes>() {
                        @Override
                        public void onData(LessonProto.EvaluateRes data, byte[] rowData, File file) {
                            Message msg = new Message();
                            msg.what = 15;
                            Lesson.current.setHeartCnt(data.getCnt());
                            if (Lesson.current.getHeartCnt() >= 5) {
                                msg.arg1 = 0;
                            } else {
                                msg.arg1 = 1;
                            }
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void oError(int code) {
                            Message msg = new Message();
                            msg.what = 15;
                            msg.arg1 = 0;
                            handler.sendMessage(msg);
                            hite(getString(R.string.praise_fail));
                        }
                    }));
                    heartLayout.addFavor();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the presenter for its screen size (302051); only a reply with code 0 reaches
     * chooseScreen through message 20, and errors are dropped.
     */
    private void getScreenWH() {
        LessonProto.ScreenResolutionReq req = LessonProto.ScreenResolutionReq.newBuilder().build();
        client.emit(302051, req.toByteArray(), null,
                new ProtoCallback<LessonProto.ScreenResolutionRes>(
                        LessonProto.ScreenResolutionRes.class,
                        new TPCallBack<LessonProto.ScreenResolutionRes>() {
                            @Override
                            public void onData(LessonProto.ScreenResolutionRes screenResolutionRes, byte[] rowData, File file) {
                                if (screenResolutionRes.getCode() == 0) {
                                    Message msg = new Message();
                                    msg.obj = screenResolutionRes;
                                    msg.what = 20;
                                    handler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void oError(int code) {

                            }
                        }));
    }

    /**
     * First step after login. Sets svrMax from the server and the heart button from evaluate, a
     * negative value hiding it. Then picks the first act to load: act dbMax2 (or 1 when nothing is
     * stored) when the server has more, act dbMax2 again when both are equal and not 0, and
     * otherwise calls delCurrAct and restarts through getActState.
     */
    private void getMax(final int dbMax2) {
        client.emit(302033, null,
                null, new ProtoCallback<LessonProto.GetMaxRes>(
                        LessonProto.GetMaxRes.class, new TPCallBack<LessonProto.GetMaxRes>() {
                    @Override
                    public void onData(LessonProto.GetMaxRes data, byte[] rowData, File file) {
                        try {
                            svrMax = data.getMax();
                            android.os.Message msg = new android.os.Message();
                            msg.what = 15;
                            if (data.getEvaluate() >= 0) {
                                Lesson.current.setHeartCnt(data.getEvaluate());
                                if (Lesson.current.getHeartCnt() >= 5) {
                                    msg.arg1 = 0;
                                } else {
                                    msg.arg1 = 1;
                                }
                            } else {
                                msg.arg1 = 0;
                            }
                            handler.sendMessage(msg);
                            // Example: dbMax2 0 and svrMax 4 load act 1; dbMax2 3 and svrMax 5
                            // reload act 3, after which getActState fetches 4 and 5; dbMax2 6 and
                            // svrMax 2 take the last branch.
                            if (svrMax > dbMax2) {
                                android.os.Message msg1 = new android.os.Message();
                                msg1.what = 16;
                                if (dbMax2 != 0) {
                                    msg1.arg1 = dbMax2;
                                } else {
                                    msg1.arg1 = 1 + dbMax2;
                                }
                                handler.sendMessage(msg1);
                            } else {
                                if (svrMax != 0 && svrMax == dbMax2) {
                                    android.os.Message msg2 = new android.os.Message();
                                    msg2.what = 16;
                                    msg2.arg1 = dbMax2;
                                    handler.sendMessage(msg2);
                                } else {
                                    Lesson.current.delCurrAct(iApp.getEachDBManager());
                                    getActState();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void oError(int code) {
                    }
                }));
    }

    /**
     * Fetches the lesson flags (airplay, rtsp, screenshot) and passes them to message 8, which
     * also sets islogin.
     */
    private void getStat() {
        client.emit(302047, null,
                null, new ProtoCallback<LessonProto.GetStatRes>(
                        LessonProto.GetStatRes.class, new TPCallBack<LessonProto.GetStatRes>() {
                    @Override
                    public void onData(LessonProto.GetStatRes data,
                                       byte[] rowData, File file) {
                        Message msg = new Message();
                        msg.what = 8;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void oError(int code) {
                    }
                }));
    }

    /**
     * Requests a screenshot (302067). The data id is the server's when above 0, else a local id
     * from iApp. With a payload and conMode 4, or a presenter or center version below 4, the bytes
     * are written to lessonPath/<id>.jpg, recorded and previewed. Without a payload and with an id
     * above 0 the file is downloaded over HTTP instead. A payload under any other mode is neither
     * written nor recorded.
     */
    private void getScreenshot() {
        LessonProto.GetScreenshotReq.Builder builder = LessonProto.GetScreenshotReq.newBuilder();
        LessonProto.GetScreenshotReq getScreenshotReq = builder.build();
        client.emit(302067, getScreenshotReq.toByteArray(), null, new ProtoCallback(LessonProto.GetScreenshotRes.class,new TPCallBack<LessonProto.GetScreenshotRes>() {
            @Override
            public void onData(LessonProto.GetScreenshotRes data, byte[] buf, File tmp) {
                ToastUtils.showShortToast(getString(R.string.shot_succ));
                DataResource dataResource1 = new DataResource();
                if (Persent.current != null && data.getDataId() > 0) {
                    dataResource1.setDataId(data.getDataId());
                } else {
                    dataResource1.setDataId(iApp.getLastLocalDataId());
                }
                dataResource1.setData("jpg");
                dataResource1.setMimeType(2);
                dataResource1.setStorageType(25000);
                if (Persent.current != null && (buf != null || tmp != null)) {
                    if (Persent.current.getConMode()==4 || Persent.current.getPcVersionCode()<4 || iApp.getCenterVersionCode()<4){
                        File secFile = null;
                        InputStream inputStream = null;
                        try {
                            if (tmp != null) {
                                inputStream = new FileInputStream(tmp);
                            } else if (buf != null && buf.length > 0) {
                                inputStream = new ByteArrayInputStream(buf);
                            }
                            if (inputStream != null) {
                                secFile = new File(lessonPath + "/" + dataResource1.getDataId() + "." + dataResource1.getData());
                                // available() is the remaining byte count for a
                                // ByteArrayInputStream; for a FileInputStream it is the count
                                // readable without blocking.
                                Utils.cutFile(inputStream, inputStream.available(), secFile);
                            }
                            closeQuietly(inputStream);
                            Utils.deleteDir(tmp);
                            Lesson.current.addScreenshot(dataResource1, iApp.getEachDBManager());
                            File finalSecFile = secFile;
                            PersentLessonActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (Lesson.current.getScreenshots(iApp.getEachDBManager()).size() > 0) {
                                        cutPicNum.setVisibility(View.VISIBLE);
                                        cutPicNum.setText(Lesson.current.getScreenshots(iApp.getEachDBManager()).size() + "");
                                    } else {
                                        cutPicNum.setVisibility(View.GONE);
                                    }
                                    if (finalSecFile !=null){
                                        cutPicIv.setVisibility(View.VISIBLE);
                                        Bitmap bmap = BitmapFactory.decodeFile(finalSecFile.getAbsolutePath());
                                        Utils.setImgHight(cutPicIv, iApp, finalSecFile.getAbsolutePath());
                                        cutPicIv.setImageBitmap(bmap);
                                        Animation animation = new AlphaAnimation(1.0f, 0.0f);//第一个参数是开始的值，第二个参数是结束的值 这个就是透明度从1变0 也就是完全透明
                                        animation.setFillAfter(true);
                                        animation.setDuration(3000);
                                        cutPicIv.startAnimation(animation);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            closeQuietly(inputStream);
                        }
                    }
                } else if (dataResource1.getDataId() > 0) {
                    final File file = new File(lessonPath + "/" + dataResource1.getDataId() + "." + dataResource1.getData());
                    downFile(file, dataResource1.getDataId());
                    Lesson.current.addScreenshot(dataResource1, iApp.getEachDBManager());
                }
            }

            @Override
            public void oError(int errcode) {
                hite(getString(R.string.cut_screen_fast));
            }
        }));
    }

    /**
     * Loads one act by number (302037) and merges it on the UI thread: a new act goes into lesson
     * and course, an existing one is updated in place. Then answers, group work answers and
     * corrections are refreshed as needed, sub-items are scored locally, and getActState continues
     * the chain. An error also calls getActState, which asks for the same number again.
     */
    private void getAct(final int id) {
        LessonProto.GetActReq.Builder builder = LessonProto.GetActReq.newBuilder();
        builder.setId(id);
        LessonProto.GetActReq getActReq = builder.build();
        client.emit(302037, getActReq.toByteArray(), null, new ProtoCallback(LessonProto.GetActRes.class,new TPCallBack<LessonProto.GetActRes>() {
            @Override
            public void onData(final LessonProto.GetActRes data, final byte[] buf, final File tmp) {
                PersentLessonActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Act act = new Act(data.getAct(), Lesson.current.getLessonId(), Course.current.getCourseId(), iApp);
                        Act oldAct = Lesson.current.getAct(iApp.getEachDBManager(), act.getActId());
                        if (oldAct == null) {
                            if (act.getContent().getType() == 24012 && act.getGroupNum() <= 0 && Lesson.current.getGroupId() > 0) {
                                act.setGroupNum(Lesson.current.getGroupId(), iApp.getEachDBManager());
                            }
                            Lesson.current.addAct(act, iApp.getEachDBManager());
                            Course.current.addAct(iApp.getEachDBManager(), act, false, true);
                            // isDown is set before doFile runs and cleared right after it returns.
                            act.getContent().setDown(true);
                            if (Persent.current != null && (buf != null || tmp != null)) {
                                if (Persent.current.getConMode() == 4 || iApp.getCenterVersionCode() < 4 || Persent.current.getPcVersionCode() < 4) {
                                    doFile(act.getContent(), buf, tmp);
                                }
                            }

                            act.getContent().setDown(false);

                            // For an act whose status is not 1, an image answer (mime type 2)
                            // first has its old <actId><contentId>_reply.jpg deleted and is
                            // fetched into that file; any other answer is fetched without a target
                            // file.
                            if (act.getStatus() != 1) {
                                if (act.getContent().getAnswer() != null && act.getContent().getAnswer().getMimeType() == 2) {
                                    File file = new File(lessonPath + "/" + act.getActId() + act.getContent().getContentId() + "_reply.jpg");
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    getActAnswer(act, file, iApp);
                                } else if (act.getContent().getAnswer() != null) {
                                    //作答
                                    getActAnswer(act, null, iApp);
                                }
                            }
                            // Keeps only the sub-items of this act's group: the nums string of the
                            // matching ActGroup is split on commas and parsed. Example: 1,3,5
                            // keeps seqNums 1, 3 and 5; with no matching group the string stays
                            // empty, nothing parses and every sub-item is removed. j-- after
                            // remove keeps the index on the element that moved into place.
                            if (act.getStatus() != 1 && act.getContent().getType() == 24012 && act.getGroupNum() > 0) {
                                List<Content> contents = act.getContent().getContents(iApp.getEachDBManager());
                                String group = "";
                                List<ActGroup> actGroups = act.getActGroups(iApp.getEachDBManager());
                                for (int g = 0; actGroups != null && g < actGroups.size(); g++) {
                                    ActGroup actGroup = actGroups.get(g);
                                    if (actGroup.getGroupNum() == act.getGroupNum()) {
                                        group = actGroup.getNums();
                                        break;
                                    }
                                }
                                String[] nums = group.split(",");
                                List<Integer> numList = new ArrayList<>();
                                for (int n = 0; n < nums.length; n++) {
                                    try {
                                        numList.add(Integer.parseInt(nums[n]));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                for (int j = 0; j < contents.size(); j++) {
                                    if (!numList.contains(contents.get(j).getSeqNum())) {
                                        contents.remove(j);
                                        j--;
                                    }
                                }
                                getGroupWorkAnswer(act, contents, iApp, 0);
                            }
                            if (act.getStatus() != 1 && act.getContent().getType() == 24002 && act.getContent().getCorrect() != null
                                    && Utils.isNoEmpty(act.getContent().getCorrect().getData())) {
                                getActCorrect(act.getSeqNum());
                            }
                            //获取成绩
                            if (act.getStatus() != 1 && (act.getContent().getType() == 24003 || act.getContent().getType() == 24012)) {
                                // After setStatus, status 4 triggers local scoring. For each 24001
                                // whose answer and correct data are both at least optionNum chars,
                                // the first optionNum chars are compared. Example: optionNum 4,
                                // answer 1010 and correct 1010 give the full score, answer 1100
                                // gives 0. For 24012 the group filter is applied first.
                                act.setStatus(iApp);
                                if (act.getStatus() == 4) {
                                    List<Content> contents;
                                    if (act.getContent().getType() != 24003) {
                                        contents = act.getContent().getContents(iApp.getEachDBManager());
                                        String group = "";
                                        List<ActGroup> actGroups = act.getActGroups(iApp.getEachDBManager());
                                        for (int g = 0; actGroups != null && g < actGroups.size(); g++) {
                                            ActGroup actGroup = actGroups.get(g);
                                            if (actGroup.getGroupNum() == act.getGroupNum()) {
                                                group = actGroup.getNums();
                                                break;
                                            }
                                        }
                                        String[] nums = group.split(",");
                                        List<Integer> numList = new ArrayList<>();
                                        for (int n = 0; n < nums.length; n++) {
                                            try {
                                                numList.add(Integer.parseInt(nums[n]));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        for (int j = 0; j < contents.size(); j++) {
                                            if (!numList.contains(contents.get(j).getSeqNum())) {
                                                contents.remove(j);
                                                j--;
                                            }
                                        }
                                    } else {
                                        contents = act.getContent().getContents(iApp.getEachDBManager());
                                    }
                                    for (int j = 0; j < contents.size(); j++) {
                                        Content content = contents.get(j);
                                        if (content.getType() == 24001 && content.getAnswer() != null && content.getCorrect() != null && Utils.isNoEmpty(content.getAnswer().getData())
                                                && Utils.isNoEmpty(content.getCorrect().getData()) && content.getAnswer().getData().length() >= content.getOptionNum() && content.getCorrect().getData().length() >= content.getOptionNum()) {
                                            boolean isSame = true;
                                            for (int o = 0; o < content.getOptionNum(); o++) {
                                                if (content.getAnswer().getData().charAt(o) != content.getCorrect().getData().charAt(o)) {
                                                    isSame = false;
                                                    break;
                                                }
                                            }
                                            if (isSame) {
                                                content.setGotScore(iApp.getEachDBManager(), content.getScore(), act.getActId());
                                            } else {
                                                content.setGotScore(iApp.getEachDBManager(), 0, act.getActId());
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // An existing act is updated in place. Here the image-answer branch
                            // also requires a group number above 0, and the correction check reads
                            // the correct data of the freshly received act.
                            oldAct.update(iApp, act, lessonPath);
                            if (oldAct.getContent().getType() == 24012 && oldAct.getGroupNum() <= 0 && Lesson.current.getGroupId() > 0) {
                                oldAct.setGroupNum(Lesson.current.getGroupId(), iApp.getEachDBManager());
                            }
                            if (oldAct.getStatus() != 1) {
                                if (oldAct.getContent().getAnswer() != null && oldAct.getContent().getAnswer().getMimeType() == 2 && oldAct.getGroupNum()>0) {
                                    File file = new File(lessonPath + "/" + oldAct.getActId() + oldAct.getContent().getContentId() + "_reply.jpg");
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    getActAnswer(oldAct, file, iApp);
                                } else if (oldAct.getContent().getAnswer() != null) {//作答
                                    getActAnswer(oldAct, null, iApp);
                                }
                            }
                            if (oldAct.getStatus() != 1 && oldAct.getContent().getType() == 24012 && oldAct.getGroupNum() > 0) {
                                List<Content> contents = oldAct.getContent().getContents(iApp.getEachDBManager());
                                String group = "";
                                List<ActGroup> actGroups = oldAct.getActGroups(iApp.getEachDBManager());
                                for (int g = 0; actGroups != null && g < actGroups.size(); g++) {
                                    ActGroup actGroup = actGroups.get(g);
                                    if (actGroup.getGroupNum() == oldAct.getGroupNum()) {
                                        group = actGroup.getNums();
                                        break;
                                    }
                                }
                                String[] nums = group.split(",");
                                List<Integer> numList = new ArrayList<>();
                                for (int n = 0; n < nums.length; n++) {
                                    try {
                                        numList.add(Integer.parseInt(nums[n]));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                for (int j = 0; j < contents.size(); j++) {
                                    if (!numList.contains(contents.get(j).getSeqNum())) {
                                        contents.remove(j);
                                        j--;
                                    }
                                }
                                getGroupWorkAnswer(oldAct, contents, iApp, 0);
                            }
                            if (oldAct.getStatus() != 1 && oldAct.getContent().getType() == 24002 && act.getContent().getCorrect() != null && Utils.isNoEmpty(act.getContent().getCorrect().getData())) {
                                getActCorrect(oldAct.getSeqNum());
                            }
                            if (oldAct.getStatus() != 1 && (oldAct.getContent().getType() == 24003 || oldAct.getContent().getType() == 24012)) {
                                oldAct.setStatus(iApp);
                                if (oldAct.getStatus() == 4) {
                                    List<Content> contents;
                                    if (oldAct.getContent().getType() != 24003) {
                                        contents = oldAct.getContent().getContents(iApp.getEachDBManager());
                                        String group = "";
                                        List<ActGroup> actGroups = oldAct.getActGroups(iApp.getEachDBManager());
                                        for (int g = 0; actGroups != null && g < actGroups.size(); g++) {
                                            ActGroup actGroup = actGroups.get(g);
                                            if (actGroup.getGroupNum() == oldAct.getGroupNum()) {
                                                group = actGroup.getNums();
                                                break;
                                            }
                                        }
                                        String[] nums = group.split(",");
                                        List<Integer> numList = new ArrayList<>();
                                        for (int n = 0; n < nums.length; n++) {
                                            try {
                                                numList.add(Integer.parseInt(nums[n]));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        for (int j = 0; j < contents.size(); j++) {
                                            if (!numList.contains(contents.get(j).getSeqNum())) {
                                                contents.remove(j);
                                                j--;
                                            }
                                        }
                                    } else {
                                        contents = oldAct.getContent().getContents(iApp.getEachDBManager());
                                    }
                                    for (int j = 0; j < contents.size(); j++) {
                                        Content content = contents.get(j);
                                        if (content.getType() == 24001 && content.getAnswer() != null && content.getCorrect() != null && Utils.isNoEmpty(content.getAnswer().getData())
                                                && Utils.isNoEmpty(content.getCorrect().getData()) && content.getAnswer().getData().length() >= content.getOptionNum() && content.getCorrect().getData().length() >= content.getOptionNum()) {
                                            boolean isSame = true;
                                            for (int o = 0; o < content.getOptionNum(); o++) {
                                                if (content.getAnswer().getData().charAt(o) != content.getCorrect().getData().charAt(o)) {
                                                    isSame = false;
                                                    break;
                                                }
                                            }
                                            if (isSame) {
                                                content.setGotScore(iApp.getEachDBManager(), content.getScore(), oldAct.getActId());

                                            } else {
                                                content.setGotScore(iApp.getEachDBManager(), 0, oldAct.getActId());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Continues the one-by-one fetch started by getMax.
                        getActState();
                    }
                });
            }

            @Override
            public void oError(int errcode) {
                getActState();
            }
        }));
    }

    /**
     * Fetches the answer for an act by its sequence number. The callback writes to its own target
     * file, which starts as f.
     */
    private void getActAnswer(final Act act, File f, final IatApplication iApp) {
        // With an answer in the reply, a 24001 or 24002 content is closed with the score and the
        // answer stored; a 24002 also writes its payload when conMode is 4 or a version is below
        // 4. The target is <actId><contentId>_reply.h5 for mime 6 stored as 25000, otherwise f, or
        // <dataId>.<ext> inside lessonPath when f is null. The open act then gets GroupEvent 12
        // and message 1 refreshes the list.
        LessonProto.GetAnswerReq.Builder builder = LessonProto.GetAnswerReq.newBuilder();
        builder.setNum(act.getSeqNum());
        LessonProto.GetAnswerReq getAnswerReq = builder.build();
        client.emit(302065, getAnswerReq.toByteArray(), null, new ProtoCallback(LessonProto.GetAnswerRes.class,new TPCallBack<LessonProto.GetAnswerRes>() {
            @Override
            public void onData(LessonProto.GetAnswerRes data, byte[] buf, File tmp) {
                if (data.hasAnswer()) {
                    CommunalProto.AnswerPb answerPb = data.getAnswer();
                        if (act.getContent().getType() == 24001) {
                            act.getContent().close(iApp.getEachDBManager(), answerPb.getScore(), act.getActId(), null);
                            act.setAnswer(iApp, answerPb.getAnswerData().getData());
                        } else if (act.getContent().getType() == 24002) {
                            act.getContent().close(iApp.getEachDBManager(), answerPb.getScore(), act.getActId(), null);
                            act.setAnswer(iApp, answerPb.getAnswerData().getData());
                            File file1 = f;
                            InputStream inputStream = null;
                            try {
                                if (act.getContent().getAnswer().getMimeType() != 1) {
                                    if (act.getContent().getAnswer().getMimeType() == 6 && act.getContent().getAnswer().getStorageType() == 25000) {
                                        file1 = new File(lessonPath + "/" + act.getActId() + act.getContent().getContentId() + "_reply.h5");
                                    } else {
                                        if (f == null) {
                                            file1 = resolveInFolder(lessonPath, act.getContent().getAnswer().getDataId() + "." + act.getContent().getAnswer().getData());
                                        }
                                    }
                                    if (tmp != null) {
                                        inputStream = new FileInputStream(tmp);
                                    } else if (buf != null && buf.length > 0) {
                                        inputStream = new ByteArrayInputStream(buf);
                                    }
                                    if (Persent.current != null && (buf != null || tmp != null)) {
                                        if (Persent.current.getConMode()==4 || iApp.getCenterVersionCode()<4 || Persent.current.getPcVersionCode()<4){
                                            Utils.cutFile(inputStream, answerPb.getAnswerData().getFileLen(), file1);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                closeQuietly(inputStream);
                            }
                        }
                    if (Act.current != null && Act.current.getActId() != null && Act.current.getActId().equals(act.getActId())) {
                        EventBus.getDefault().post(new GroupEvent(12));
                    }
                    handler.sendEmptyMessage(1);
                } else if (act.getStatus() == 3 || act.getStatus() == 4) {
                    if (act.getContent().getGotScore() == act.getContent().getScore() && act.getContent().getReaded() != 9) {
                        act.getContent().setReaded(iApp.getEachDBManager(), 8);
                    } else if (act.getContent().getGotScore() > 0 && act.getContent().getGotScore() < act.getContent().getScore() && act.getContent().getReaded() != 7) {
                        act.getContent().setReaded(iApp.getEachDBManager(), 6);
                    } else if (act.getContent().getGotScore() == 0 && act.getContent().getReaded() != 5) {
                        act.getContent().setReaded(iApp.getEachDBManager(), 4);
                    }
                }
            }

            @Override
            public void oError(int errcode) {

            }
        }));
    }

    /**
     * Builds folder/name and throws IOException unless its canonical path starts with the folder's
     * canonical path plus a separator. Example: folder /d/f with name ../g.png resolves to
     * /d/g.png and throws; the trailing separator keeps /d/fx from counting as inside /d/f.
     */
    private static File resolveInFolder(String folder, String name) throws IOException {
        File file = new File(folder + "/" + name);
        String basePath = new File(String.valueOf(folder)).getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath))
            throw new IOException("File name not within folder: " + name);
        return file;
    }

    /**
     * Fetches group work answers one sub-item at a time (302101, type 4, act and sub number) by
     * calling itself with index + 1 from each reply; running past the end stops it, and an error
     * stops the chain. 24002 payloads go to _reply.jpg for mime 2, _reply.h5 for mime 6 stored as
     * 25000, otherwise to <dataId>.<ext> inside lessonPath, held in the activity field file1.
     */
    private void getGroupWorkAnswer(Act act, List<Content> contents, IatApplication iApp, int index) {
        if (contents.size() <= index)
            return;
        final Content content = contents.get(index);
        LessonProto.GetDataResourceReq.Builder builder = LessonProto.GetDataResourceReq.newBuilder();
        builder.setActNum(act.getSeqNum());
        builder.setType(4);
        builder.setSubNum(content.getSeqNum());
        LessonProto.GetDataResourceReq req = builder.build();
        client.emit(302101, req.toByteArray(), null, new ProtoCallback(LessonProto.GetDataResourceRes.class, new TPCallBack<LessonProto.GetDataResourceRes>() {

            @Override
            public void onData(LessonProto.GetDataResourceRes t, byte[] bs, File file) {
                if (t.hasDs()) {
                    if (content.getType() == 24001) {
                        content.setAnswer(iApp, t.getDs().getData());
                    } else if (content.getType() == 24002) {
                        content.setAnswer(iApp, t.getDs().getData());
                        InputStream inputStream = null;
                        try {
                            if (content.getAnswer().getMimeType() != 1) {
                                if (content.getAnswer().getMimeType() == 2) {
                                    file1 = new File(lessonPath + "/" + act.getActId() + content.getContentId() + "_reply.jpg");
                                } else if (content.getAnswer().getMimeType() == 6 && content.getAnswer().getStorageType() == 25000) {
                                    file1 = new File(lessonPath + "/" + act.getActId() + content.getContentId() + "_reply.h5");
                                } else {
                                    file1 = resolveInFolder(lessonPath, content.getAnswer().getDataId() + "." + content.getAnswer().getData());
                                }
                                if (file != null) {
                                    inputStream = new FileInputStream(file);
                                } else if (bs != null && bs.length > 0) {
                                    inputStream = new ByteArrayInputStream(bs);
                                }
                                if (Persent.current != null && (bs != null || file != null) &&
                                        (Persent.current.getConMode() == 4 || iApp.getCenterVersionCode() < 4 ||
                                                Persent.current.getPcVersionCode() < 4))
                                    Utils.cutFile(inputStream,  t.getDs().getFileLen(), file1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            closeQuietly(inputStream);
                        }
                    }
                    if (Act.current != null && Act.current.getActId() != null && Act.current.getActId().equals(act.getActId()))
                        EventBus.getDefault().post(new GroupEvent(12));
                }
                // continue with the next content of the group work
                getGroupWorkAnswer(act, contents, iApp, index + 1);
            }

            @Override
            public void oError(int err) {

            }
        }));
    }

    /**
     * Loads the correct answer of act actNum (302101, type 3) and stores it on the content. For a
     * non-text local file the old <dataId>.<ext> in lessonPath is deleted and, when conMode is 4
     * or a version is below 4, the payload is written there.
     */
    private void getActCorrect(int actNum) {
        final Act act = Lesson.current.getAct(iApp.getEachDBManager(), actNum);
        LessonProto.GetDataResourceReq.Builder builder = LessonProto.GetDataResourceReq.newBuilder();
        builder.setActNum(actNum);
        builder.setType(3);
        LessonProto.GetDataResourceReq req = builder.build();
        client.emit(302101, req.toByteArray(), null, new ProtoCallback(LessonProto.GetDataResourceRes.class, new TPCallBack<LessonProto.GetDataResourceRes>() {
            @Override
            public void onData(LessonProto.GetDataResourceRes t, byte[] bs, File file) {
                if (t.hasDs()) {
                    act.getContent().setCorrect(t.getDs(), iApp);
                    if (t.getDs().getMimeType() != CommunalProto.MimeType2.MT_TEXT && t.getDs().getStorageType() == CommunalProto.StorageType.LOCAL_FILE) {
                        try {
                            File file1 = resolveInFolder(lessonPath, act.getContent().getCorrect().getDataId() + "." + act.getContent().getCorrect().getData());
                            if (file1.exists())
                                file1.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (Persent.current != null && (bs != null || file != null) && (Persent.current.getConMode() == 4 || iApp.getCenterVersionCode() < 4 ||
                            Persent.current.getPcVersionCode() < 4)) {
                        InputStream inputStream = null;
                        try {
                            if (t.getDs().getMimeType() != CommunalProto.MimeType2.MT_TEXT && t.getDs().getStorageType() == CommunalProto.StorageType.LOCAL_FILE) {
                                File file1 = resolveInFolder(lessonPath, act.getContent().getCorrect().getDataId() + "." + act.getContent().getCorrect().getData());
                                if (file1.exists())
                                    file1.delete();
                                if (file != null) {
                                    inputStream = new FileInputStream(file);
                                } else if (bs != null && bs.length > 0) {
                                    inputStream = new ByteArrayInputStream(bs);
                                }
                                Utils.cutFile(inputStream, t.getDs().getFileLen(), file1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            closeQuietly(inputStream);
                        }
                    }
                }
            }

            @Override
            public void oError(int err) {

            }
        }));
    }

    /**
     * Loads one student's answer to act svrMax (302101, type 4) and opens markAnswer. With a
     * payload, a non-text answer is written to lessonPath/<lastLocalDataId>.<ext> only when
     * conMode is 4 or a version is below 4; otherwise markAnswer gets no file. Without a payload a
     * non-text answer with an id above 0 is downloaded over HTTP first, and anything else opens
     * markAnswer at once.
     */
    private void getStudentAnswer(final String account, final String truename, final int maxScore) {
        LessonProto.GetDataResourceReq.Builder builder = LessonProto.GetDataResourceReq.newBuilder();
        builder.setType(4);
        builder.setActNum(svrMax);
        builder.setStudentNo(account);
        LessonProto.GetDataResourceReq req = builder.build();
        client.emit(302101, req.toByteArray(), null, new ProtoCallback(LessonProto.GetDataResourceRes.class, new TPCallBack<LessonProto.GetDataResourceRes>() {
            @Override
            public void onData(final LessonProto.GetDataResourceRes t, byte[] bs, File file) {
                InputStream inputStream = null;
                try {
                    File cFile = null;
                    String path = "";
                    if (Persent.current != null && (bs != null || file != null)) {
                        if ((Persent.current.getConMode() != 4 && iApp.getCenterVersionCode() >= 4 && Persent.current.getPcVersionCode() >= 4) ||
                                t.getDs().getMimeType() == CommunalProto.MimeType2.MT_TEXT) {
                            // nothing to store locally
                        } else {
                            cFile = resolveInFolder(lessonPath, iApp.getLastLocalDataId() + "." + t.getDs().getData());
                            path = cFile.getPath();
                            if (cFile.exists())
                                cFile.delete();
                            if (file != null) {
                                inputStream = new FileInputStream(file);
                            } else if (bs != null && bs.length > 0) {
                                inputStream = new ByteArrayInputStream(bs);
                            }
                            Utils.cutFile(inputStream, t.getDs().getFileLen(), cFile);
                        }
                        final File finalCFile = cFile;
                        final String finalPath = path;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                markAnswer(t, account, finalCFile, truename, maxScore, finalPath);
                            }
                        });

                    } else {
                        if (t.getDs().getId() > 0) {
                            if (t.getDs().getMimeType() != CommunalProto.MimeType2.MT_TEXT) {
                                File file1 = resolveInFolder(lessonPath, iApp.getLastLocalDataId() + "." + t.getDs().getData());
                                String filePath = file1.getPath();
                                if (file1.exists())
                                    file1.delete();
                                downFile(file1, t, account, truename, maxScore, filePath);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        markAnswer(t, account, null, truename, maxScore,  null);
                                    }
                                });

                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    markAnswer(t, account, null, truename, maxScore,  null);
                                }
                            });

                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(inputStream);
                }
            }

            @Override
            public void oError(int err) {

            }
        }));
    }

    /**
     * Polls group chat from number start (302031). The long is cast to int, so values above
     * Integer.MAX_VALUE wrap. New messages are added to their act, non-text ones are also queued
     * in nums, and the last number of the batch becomes lastNum for the next poll. Both reply and
     * error schedule message 17 again after CHAT_TIME.
     */
    private void getMsgs(long start) {
        LessonProto.GroupChatListReq.Builder builder = LessonProto.GroupChatListReq.newBuilder();
        builder.setStart((int) start);
        LessonProto.GroupChatListReq req = builder.build();
        client.emit(302031, req.toByteArray(), null, new ProtoCallback(LessonProto.GroupChatListRes.class, new TPCallBack<LessonProto.GroupChatListRes>() {
            @Override
            public void onData(LessonProto.GroupChatListRes t, byte[] bs, File file) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (t.getChatsCount() > 0) {
                            for (int i = 0; i < t.getChatsCount(); i++) {
                                LessonProto.GroupChatPb chatPb = t.getChats(i);
                                Act act = Lesson.current.getAct(iApp.getEachDBManager(), chatPb.getActNum());
                                if (act != null) {
                                    ClazzMsg msg = new ClazzMsg(chatPb, act.getActId(), iApp);
                                    if (!act.getMsgs(iApp.getEachDBManager()).contains(msg)) {
                                        act.addMsg(msg, iApp.getEachDBManager());
                                        if (msg.getData().getMimeType() != 1) {
                                            nums.add(msg.getNum());
                                        }
                                    }
                                }
                                if (i == t.getChatsCount() - 1)
                                    Lesson.current.setLastNum(chatPb.getNum(), iApp.getEachDBManager());
                            }
                            EventBus.getDefault().post(new GroupEvent(0));
                        }
                        isSync = true;
                        handler.sendEmptyMessageDelayed(17, CHAT_TIME);
                    }
                });

            }

            @Override
            public void oError(int err) {
                handler.sendEmptyMessageDelayed(17, CHAT_TIME);
            }
        }));
    }

    /**
     * Marks the acts listed by the server (302079) as extended; isSyncExend is set only on a
     * reply, so getActState asks again after an error.
     */
    private void getExtendActs() {
        LessonProto.GetExtendReplyActsReq req = LessonProto.GetExtendReplyActsReq.newBuilder().build();
        client.emit(302079, req.toByteArray(), null, new ProtoCallback(LessonProto.GetExtendReplyActsRes.class, new TPCallBack<LessonProto.GetExtendReplyActsRes>() {
            @Override
            public void onData(LessonProto.GetExtendReplyActsRes t, byte[] bs, File file) {
                if (t.getActNumsCount() > 0) {
                    for (int i = 0; i < t.getActNumsCount(); i++) {
                        Act act = Lesson.current.getAct(iApp.getEachDBManager(), t.getActNums(i));
                        if (act != null)
                            act.setExtendReply(true);
                    }
                }
                isSyncExend = true;
            }

            @Override
            public void oError(int err) {

            }
        }));
    }

    /**
     * Loads evaluation plans (302105). Each plan comes from the eval_plan row matching plan,
     * course and person when there is one, else from the reply; it is saved and added only when
     * evaluateBeans does not already contain it. Message 23 then updates the badge.
     */
    private void getEvals() {
        LessonProto.GetEvalPlansReq req = LessonProto.GetEvalPlansReq.newBuilder().build();
        client.emit(302105, req.toByteArray(), null, new ProtoCallback(LessonProto.GetEvalPlansRes.class, new TPCallBack<LessonProto.GetEvalPlansRes>() {
            @Override
            public void onData(LessonProto.GetEvalPlansRes t, byte[] bs, File file) {
                if (t.getEvalPlansCount() > 0) {
                    for (int i = 0; i < t.getEvalPlansCount(); i++) {
                        CommunalProto.EvalPlanPb evalPlan = t.getEvalPlans(i);
                        Cursor cursor = iApp.getEachDBManager().rawQuery("eval_plan", null, "plan_id = ? and course_id = ? and person_id = ?", new String[]{evalPlan.getPlanId() + "", evalPlan.getCourseId() + "", evalPlan.getPersonId() + ""}, null, null);
                        EvaluateBean bean;
                        if (cursor.moveToNext()) {
                            bean = new EvaluateBean(cursor, iApp.getEachDBManager());
                        } else {
                            bean = new EvaluateBean(evalPlan, iApp, 0);
                        }
                        cursor.close();
                        if (!evaluateBeans.contains(bean)) {
                            bean.save(iApp);
                            evaluateBeans.add(bean);
                        }
                    }
                    if (evaluateBeans.size() > 0)
                        handler.sendEmptyMessage(23);
                }
                isSyncEval = true;
            }

            @Override
            public void oError(int err) {

            }
        }));
    }

    /**
     * Fetches one queued chat message (302063) and adds it to its act if missing. When conMode is
     * 4 or a version is below 4 the payload is written under chatPath and GroupEvent 3 (mime 4) or
     * 0 is posted; otherwise a non-text attachment with an id above 0 is downloaded over HTTP. On
     * error the same head is retried after 500 ms.
     */
    private void getChat(long msgNum) {
        LessonProto.GroupChatGetReq.Builder builder = LessonProto.GroupChatGetReq.newBuilder();
        builder.setNum(msgNum);
        LessonProto.GroupChatGetReq req = builder.build();
        client.emit(302063, req.toByteArray(), null, new ProtoCallback(LessonProto.GroupChatGetRes.class, new TPCallBack<LessonProto.GroupChatGetRes>() {
            @Override
            public void onData(LessonProto.GroupChatGetRes t, byte[] bs, File file) {
                Act act = Lesson.current.getAct(iApp.getEachDBManager(), t.getChat().getActNum());
                if (act != null) {
                    ClazzMsg clazzMsg = act.getMsg(iApp.getEachDBManager(), t.getChat().getNum());
                    if (clazzMsg == null) {
                        clazzMsg = new ClazzMsg(t.getChat(), act.getActId(), iApp);
                        act.addMsg(clazzMsg, iApp.getEachDBManager());
                    }
                    if (Persent.current != null && (bs != null || file != null)) {
                        if (Persent.current.getConMode() == 4 || Persent.current.getPcVersionCode() < 4 ||
                                iApp.getCenterVersionCode() < 4) {
                            doChatFile(clazzMsg, bs, file);
                            if (clazzMsg.getData().getMimeType() == 1) {
                                EventBus.getDefault().post(new GroupEvent(0));
                            } else if (clazzMsg.getData().getMimeType() == 4) {
                                EventBus.getDefault().post(new GroupEvent(3));
                            } else
                                EventBus.getDefault().post(new GroupEvent(0));
                        }
                    } else {
                        if (clazzMsg.getData().getDataId() > 0) {
                            if (clazzMsg.getData().getMimeType() != 1) {
                                try {
                                    File file1 = resolveInFolder(chatPath, clazzMsg.getData().getDataId() + "." + clazzMsg.getData().getData());
                                    downFile2(file1, clazzMsg);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // Only this call removes from nums, so the head is the number just requested;
                // message 18 then moves on to the next one.
                nums.remove(0);
                handler.sendEmptyMessage(18);
            }

            @Override
            public void oError(int err) {
                handler.sendEmptyMessageDelayed(18, 500);
            }
        }));
    }

    /**
     * Sends one score (302043) for account. On success the dialog closes, index advances and the
     * next student's answer loads, so a list of 3 students runs index 0, 1 and 2 and stops. On
     * error the dialog closes and the chain ends there.
     */
    private void subStuAnswerScore(String account, int score, final int maxScore) {
        LessonProto.MarkReq.Builder builder = LessonProto.MarkReq.newBuilder();
        LessonProto.MarkScoreReq.Builder smBuild = LessonProto.MarkScoreReq.newBuilder();
        smBuild.setId(account);
        smBuild.setScore(score);
        builder.addScores(smBuild.build());
        LessonProto.MarkReq req = builder.build();
        client.emit(302043, req.toByteArray(), null, new ProtoCallback(LessonProto.MarkRes.class, new TPCallBack<LessonProto.MarkRes>() {

            @Override
            public void onData(LessonProto.MarkRes t, byte[] bs, File file) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast(getString(R.string.score_succ));
                        if (msdialog.isShowing())
                            msdialog.dismiss();
                        index++;
                        if (accounts.size() > index)
                            getStudentAnswer(accounts.get(index).getStudentNo(), accounts.get(index).getTruename(), maxScore);
                    }
                });
            }

            @Override
            public void oError(int err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast(getString(R.string.score_fail));
                        if (msdialog != null)
                            msdialog.dismiss();
                    }
                });
            }
        }));
    }

    /**
     * Completes the capture request from chooseScreen. Missing data, another request code or a
     * result other than OK only shows a toast. Audio and video are prepared with the stream size
     * stored in iApp, and nothing starts if either fails. On API 29 and above StreamService runs
     * the stream in the foreground with the result and rtspUrl; below it the notification is
     * posted and rtspDisplay streams directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null ||
                (requestCode != REQUEST_CODE_STREAM &&
                        requestCode != REQUEST_CODE_RECORD) ||
                resultCode != RESULT_OK) {
            ToastUtils.showShortToast(getString(R.string.no_permissions));
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (!rtspDisplay.prepareAudio() || !rtspDisplay.prepareVideo(iApp.getStreamWidth(), iApp.getStreamHight(), 25, 1024 * 1024, 0, 320)) {
            ToastUtils.showShortToast(getString(R.string.device_no_surr));
            return;
        }
        rtspDisplay.setIntentResult(resultCode, data);
        if (requestCode == REQUEST_CODE_STREAM) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                Intent intent = new Intent(this, StreamService.class);
                intent.putExtra("code", resultCode);
                intent.putExtra("data", data);
                intent.putExtra("url", rtspUrl);
                startForegroundService(intent);
            } else {
                initNotification();
                rtspDisplay.startStream(rtspUrl);
            }
        }
    }

    /**
     * Nothing is released here; the session ends only through message 5 or 25.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called by the client once connected. Registers a handler for each server push, then logs in
     * with the stored id and password unless an emit handler for 302028 is already registered.
     * Several handlers move view work into runOnUiThread or hand it to MyHandler.
     */
    @Override
    public void onConSuccess() {
        if (client != null) {
            //组群作业撤销
            client.on(301003, new ProtoCallback(LessonProto.PushGroupChatQuash.class, new TPCallBack<LessonProto.PushGroupChatQuash>() {
                // The message is looked up in the first act of the current list, not in an act
                // named by the push, and marked with setChexiao before GroupEvent 0 is posted.
                @Override
                public void onData(LessonProto.PushGroupChatQuash push, byte[] datas, File file) {
                    if (Lesson.current != null) {
                        Act act = Lesson.current.getAct(iApp.getEachDBManager(), Lesson.current.getCurActs(iApp.getEachDBManager()).get(0).getActId());
                        if (act != null) {
                            act.getMsg(iApp.getEachDBManager(), push.getNum()).setChexiao(iApp.getEachDBManager());
                            EventBus.getDefault().post(new GroupEvent(0));
                        }
                    }
                }

                @Override
                public void oError(int errorCode) {

                }
            }));
            //发布活动
            client.on(301005, new ProtoCallback(LessonProto.PushAct.class, new TPCallBack<LessonProto.PushAct>() {
                // Inserts or updates the pushed act on the UI thread, giving an ungrouped 24012
                // act the lesson's group. svrMax becomes the pushed sequence number and
                // getActState compares it with the stored maximum to fetch what is missing. The
                // right drawer is closed if open.
                @Override
                public void onData(LessonProto.PushAct push, byte[] datas, File file) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Act act = new Act(push.getAct(), Lesson.current.getLessonId(), Course.current.getCourseId(), iApp);
                            Act act1 = Lesson.current.getAct(iApp.getEachDBManager(), act.getActId());
                            if (act1 == null) {
                                if (act.getContent().getType() == 24012 && act.getGroupNum() <= 0) {
                                    if (Lesson.current.getGroupId() > 0) {
                                        act.setGroupNum(Lesson.current.getGroupId(), iApp.getEachDBManager());
                                    }
                                }
                                Lesson.current.addAct(act, iApp.getEachDBManager());
                            } else {
                                act1.update(iApp, act, lessonPath);
                                if (act1.getContent().getType() == 24012 && act1.getGroupNum() <= 0) {
                                    if (Lesson.current.getGroupId() > 0) {
                                        act1.setGroupNum(Lesson.current.getGroupId(), iApp.getEachDBManager());
                                    }
                                }
                            }
                            svrMax = push.getAct().getSeq();
                            getActState();
                            ToastUtils.showShortToast(getString(R.string.push_act));
                            if (layoutTop.isDrawerOpen(Gravity.RIGHT)) {
                                layoutTop.closeDrawer(Gravity.RIGHT);
                            }

                        }
                    });
                }

                @Override
                public void oError(int errorCode) {

                }
            }));
            //活动关闭
            client.on(301007, new ProtoCallback(LessonProto.PushActClose.class, new TPCallBack<LessonProto.PushActClose>() {
                // Closes the act with the pushed score and shows a toast: a 24001 with score 0
                // shows thank_vote, scored acts show the points got, or act_closeing_wait when a
                // non-24001 has none yet. Group mode 1 acts then reload their answer and grouped
                // 24012 acts their group work answers. getActState runs even when the act is
                // unknown.
                @Override
                public void onData(LessonProto.PushActClose push, byte[] datas, File file) {
                    Act act = Lesson.current.getAct(iApp.getEachDBManager(), push.getActNum());
                    if (act != null) {
                        act.close(iApp, push.getScore(), iApp.getLastStuId(), lessonPath);
                        if (act.getContent().getScore() == 0 && act.getContent().getType() == 24001) {
                            hite(getString(R.string.thank_vote));
                        } else if (act.getContent().getScore() > 0) {
                            if (act.getContent().getType() == 24001) {
                                hite(String.format(getString(R.string.act_closeing), act.getSeqNum(), act.getContent().getGotScore()));
                            } else {
                                if (act.getContent().getGotScore() > 0) {
                                    hite(String.format(getString(R.string.act_closeing), act.getSeqNum(), act.getContent().getGotScore()));
                                } else {
                                    hite(String.format(getString(R.string.act_closeing_wait), act.getSeqNum()));
                                }
                            }
                        }
                        if (act.getStatus() != 1 && act.getGroupMode() == 1) {   //群控
                            if (act.getContent().getAnswer() != null && act.getContent().getAnswer().getMimeType() == 2) {
                                File file1 = new File(lessonPath + "/" + act.getActId() + act.getContent().getContentId() + "_reply.jpg");
                                if (file1.exists()) {
                                    file1.delete();
                                }
                                getActAnswer(act, file1, iApp);
                            } else if (act.getContent().getAnswer() != null) {
                                getActAnswer(act, null, iApp);
                            }
                        }
                        if (act.getStatus() != 1 && act.getContent().getType() == 24012 && act.getGroupNum() > 0) {
                            List<Content> contents = act.getContent().getContents(iApp.getEachDBManager());
                            String nums = "";
                            List<ActGroup> groups = act.getActGroups(iApp.getEachDBManager());
                            for (int i = 0; groups != null && i < groups.size(); i++) {
                                ActGroup actGroup = groups.get(i);
                                if (actGroup.getGroupNum() == act.getGroupNum()) {
                                    nums = actGroup.getNums();
                                    break;
                                }
                            }
                            String[] split = nums.split(",");
                            List<Integer> nums1 = new ArrayList<>();
                            for (int i = 0; i < split.length; i++) {
                                try {
                                    nums1.add(Integer.parseInt(split[i]));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            for (int i = 0; i < contents.size(); i++) {
                                if (!nums1.contains(contents.get(i).getSeqNum())) {
                                    contents.remove(i);
                                    i--;
                                }
                            }
                            getGroupWorkAnswer(act, contents, iApp, 0);  //获取答案
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (Act.current != null && Act.current.getActId() != null && Act.current.getActId().equals(act.getActId())) {
                                    EventBus.getDefault().post(new GroupEvent(12));
                                }
                            }
                        });
                    }
                    getActState();
                }

                @Override
                public void oError(int errorCode) {

                }
            }));
            //服务端传来分组
            client.on(301009, new ProtoCallback(LessonProto.PushGroup.class, new TPCallBack<LessonProto.PushGroup>() {
                // Changes the group only when none is set or it differs from the pushed id, then
                // shows the label on the UI thread and the group dialog through message 7, which
                // skips a dialog already showing.
                @Override
                public void onData(LessonProto.PushGroup push, byte[] datas, File file) {
                    try {
                        if (Lesson.current.getGroupId() == 0 || Lesson.current.getGroupId() != push.getGroupId()) {  //当前分组不一致才改变分组
                            Lesson.current.setGroup(push.getGroupId(), iApp.getEachDBManager());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    groupId.setVisibility(View.VISIBLE);
                                    TextPaint tp = groupId.getPaint();
                                    tp.setStrokeWidth(2.5f);
                                    tp.setFakeBoldText(true);

                                    groupId.setText(Lesson.current.getGroupId() + "");
                                }
                            });
                            Message message = new Message();
                            message.what = 7;
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", push.getGroupId());
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void oError(int errorCode) {

                }
            }));
            //用户选组
            client.on(301011, new ProtoCallback(LessonProto.PushSelectGroup.class, new TPCallBack<LessonProto.PushSelectGroup>() {
                // Clears the lesson's group, then message 9 lets the student pick one through
                // DataModule.selectGroup.
                @Override
                public void onData(LessonProto.PushSelectGroup obj, byte[] data, File file) {
                    Lesson.current.setGroup(0, iApp.getEachDBManager());
                    Message message = new Message();
                    message.what = 9;
                    message.obj = obj;
                    handler.sendMessage(message);
                }

                @Override
                public void oError(int errorCode) {

                }
            }));
            //踢除用户
            client.on(301013, new ProtoCallback(LessonProto.PushDisRes.class, new TPCallBack<LessonProto.PushDisRes>() {
                // Shows other_login and ends the lesson with message 5.
                @Override
                public void onData(LessonProto.PushDisRes obj, byte[] data, File file) {
                    hite(getString(R.string.other_login));
                    handler.sendEmptyMessage(5);
                }

                @Override
                public void oError(int errorCode) {

                }
            }));
            //服务端传来学生状态
            client.on(301015, new ProtoCallback(LessonProto.PushStudentState.class, new TPCallBack<LessonProto.PushStudentState>() {
                // Message 19 applies the pushed airplay, rtsp and screenshot flags.
                @Override
                public void onData(LessonProto.PushStudentState obj, byte[] data, File file) {
                    Message message = new Message();
                    message.what = 19;
                    message.obj = obj;
                    handler.sendMessage(message);
                }

                @Override
                public void oError(int errorCode) {

                }
            }));
            //组群批阅功能
            client.on(301017, new ProtoCallback(LessonProto.PushMark.class, new TPCallBack<LessonProto.PushMark>() {
                // Type 1 starts marking single answers: accounts is replaced, index set to 0 and
                // the first student's answer loaded with the pushed maximum score. Other types
                // open DataModule dialogs: message 10 with arg1 1 for groups when the student has
                // a group, arg1 2 for a student list, and message 11 otherwise.
                @Override
                public void onData(LessonProto.PushMark obj, byte[] data, File file) {
                    Message message = new Message();
                    message.obj = obj;
                    if (obj.getType() == 1) {
                        accounts = obj.getStudnetsList();
                        if (accounts.size() > 0) {
                            index = 0;
                            getStudentAnswer(accounts.get(index).getStudentNo(), accounts.get(index).getTruename(), obj.getMax());
                        }
                    } else {
                        if (obj.getGroupsCount() > 0 && Lesson.current.getGroupId() != 0) {
                            message.what = 10;
                            message.arg1 = 1;
                            handler.sendMessage(message);
                        } else if (obj.getStudnetsCount() > 0) {
                            message.what = 10;
                            message.arg1 = 2;
                            handler.sendMessage(message);
                        } else {
                            message.what = 11;
                            handler.sendMessage(message);
                        }
                    }
                }

                @Override
                public void oError(int errorCode) {

                }
            }));
            //关闭组群批阅界面
            client.on(301019, new ProtoCallback(LessonProto.PushMarkClose.class, new TPCallBack<LessonProto.PushMarkClose>() {
                // Closes every marking screen. mdialog is set to null so the next message 11
                // builds a new one, while msdialog is only dismissed.
                @Override
                public void onData(LessonProto.PushMarkClose obj, byte[] data, File file) {
                    if (mdialog != null) {
                        mdialog.dismiss();
                        mdialog = null;
                    }
                    if (msdialog != null) {
                        msdialog.dismiss();
                    }
                    AppManager.getAppManager().finishActivity(GroupMarkActivity.class);
                }

                @Override
                public void oError(int errorCode) {

                }
            }));
            //发布快速提问
            client.on(301021, new ProtoCallback(LessonProto.PushQuick.class, new TPCallBack<LessonProto.PushQuick>() {
                // Message 6 dismisses the remind dialog, then shows the quick dialog unless one is
                // already showing.
                @Override
                public void onData(LessonProto.PushQuick obj, byte[] data, File file) {
                    handler.sendEmptyMessage(6);
                }

                @Override
                public void oError(int errorCode) {

                }
            }));
            //创建随机抽签活动
            client.on(301025, new ProtoCallback(LessonProto.PushRandom.class, new TPCallBack<LessonProto.PushRandom>() {
                // Message 12 shows the remind dialog unless it is already showing.
                @Override
                public void onData(LessonProto.PushRandom random, byte[] datas, File file) {
                    handler.sendEmptyMessage(12);
                }

                @Override
                public void oError(int errorCode) {

                }
            }));
            //快速提问结束
            client.on(301023, new ProtoCallback(LessonProto.PushQuickClose.class, new TPCallBack<LessonProto.PushQuickClose>() {
                // qdialog is set to null after dismissing so message 6 builds a new one next time.
                @Override
                public void onData(LessonProto.PushQuickClose obj, byte[] data, File file) {
                    if (qdialog != null) {
                        qdialog.dismiss();
                        qdialog = null;
                    }
                }

                @Override
                public void oError(int errorCode) {

                }
            }));
            //二次签到
            client.on(301027, new ProtoCallback(LessonProto.PushSecondSignin.class, new TPCallBack<LessonProto.PushSecondSignin>() {
                // Asks for a second sign-in: message 4 arg1 6 opens the sign-in dialog with the
                // stored id and password and course and teacher names, each empty when unknown.
                @Override
                public void onData(LessonProto.PushSecondSignin obj, byte[] data, File file) {
                    String error = String.format("%s\n%s", Persent.current != null && Persent.current.getCourseName() != null ? Persent.current.getCourseName() : "", Persent.current != null && Persent.current.getTeacherName() != null ? Persent.current.getTeacherName() : "");
                    Message message = new Message();
                    message.what = 4;
                    message.arg1 = 6;
                    Bundle bundle = new Bundle();
                    bundle.putString("id", iApp.getLastStuId());
                    bundle.putString("pwd", iApp.getLastStuPwd());
                    if (error != null) {
                        bundle.putString("error", error);
                    }
                    message.setData(bundle);
                    handler.sendMessage(message);
                }

                @Override
                public void oError(int errorCode) {

                }
            }));
            //act批改
            client.on(302069, new ProtoCallback(LessonProto.PushActCorrect.class, new TPCallBack<LessonProto.PushActCorrect>() {
                // Message 21 reloads the corrected answer of the pushed act number through
                // getActCorrect.
                @Override
                public void onData(LessonProto.PushActCorrect push, byte[] datas, File file) {
                    Message message = new Message();
                    message.what = 21;
                    message.arg1 = push.getActNum();   //批改了某act的答案
                    handler.sendMessage(message);
                }

                @Override
                public void oError(int errorCode) {

                }
            }));
            //开启延长答题
            client.on(302075, new ProtoCallback(LessonProto.PushActExtendReply.class, new TPCallBack<LessonProto.PushActExtendReply>() {
                // Marks the act as extended; when it is the act open in Act.current, GroupEvent 11
                // is posted.
                @Override
                public void onData(LessonProto.PushActExtendReply push, byte[] datas, File file) {
                    Act act = Lesson.current.getAct(iApp.getEachDBManager(), push.getActNum());
                    if (act != null) {
                        act.setExtendReply(true);
                        if (Act.current != null && Act.current.getActId().equals(act.getActId())) {
                            EventBus.getDefault().post(new GroupEvent(11));
                        }
                    }

                }

                @Override
                public void oError(int errorCode) {

                }
            }));
            //关闭延长答题
            client.on(302077, new ProtoCallback(LessonProto.PushCloseActExtendReply.class, new TPCallBack<LessonProto.PushCloseActExtendReply>() {
                // Ends the extension and, as on act close, reloads the answer for group mode 1 and
                // the group work answers for grouped 24012 acts; the open act gets GroupEvent 12.
                @Override
                public void onData(LessonProto.PushCloseActExtendReply push, byte[] datas, File file) {
                    Act act = Lesson.current.getAct(iApp.getEachDBManager(), push.getActNum());
                    if (act != null) {
                        act.setExtendReply(false);
                        if (act.getStatus() != 1 && act.getGroupMode() == 1) {   //群控
                            if (act.getContent().getAnswer() != null && act.getContent().getAnswer().getMimeType() == 2) {
                                File file1 = new File(lessonPath + "/" + act.getActId() + act.getContent().getContentId() + "_reply.jpg");
                                if (file1.exists()) {
                                    file1.delete();
                                }
                                getActAnswer(act, file1, iApp);
                            } else if (act.getContent().getAnswer() != null) {
                                getActAnswer(act, null, iApp);
                            }
                        }
                        if (act.getStatus() != 1 && act.getContent().getType() == 24012 && act.getGroupNum() > 0) {
                            List<Content> contents = act.getContent().getContents(iApp.getEachDBManager());
                            String nums = "";
                            List<ActGroup> groups = act.getActGroups(iApp.getEachDBManager());
                            for (int i = 0; groups != null && i < groups.size(); i++) {
                                ActGroup actGroup = groups.get(i);
                                if (actGroup.getGroupNum() == act.getGroupNum()) {
                                    nums = actGroup.getNums();
                                    break;
                                }
                            }
                            String[] split = nums.split(",");
                            List<Integer> nums1 = new ArrayList<>();
                            for (int i = 0; i < split.length; i++) {
                                try {
                                    nums1.add(Integer.parseInt(split[i]));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            for (int i = 0; i < contents.size(); i++) {
                                if (!nums1.contains(contents.get(i).getSeqNum())) {
                                    contents.remove(i);
                                    i--;
                                }
                            }
                            getGroupWorkAnswer(act, contents, iApp, 0);  //获取答案
                        }
                        if (Act.current != null && Act.current.getActId().equals(act.getActId())) {
                            EventBus.getDefault().post(new GroupEvent(12));
                        }
                    }
                }

                @Override
                public void oError(int errorCode) {

                }
            }));
            //申请结果
            client.on(302093, new ProtoCallback(LessonProto.PushApplyResult.class, new TPCallBack<LessonProto.PushApplyResult>() {
                // Result of the request made by sign. Result 1 completes the login with loginRes,
                // id2 and pwd2 in mode 1, calls Utils.updateTime with 0, sets the course's sync
                // flag and sends message 4 arg1 2. Any other result shows refuse_apply and ends
                // the lesson.
                @Override
                public void onData(LessonProto.PushApplyResult push, byte[] datas, File file) {
                    if (push.getApplyResult() == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    DataModule.instance.lessonLogin(loginRes, id2, pwd2, 1, "");
                                    Persent.current.setPcVersionCode(loginRes.getVersionCode());
                                    if (loginRes.getVideosCount() > 0) {
                                        for (int i = 0; i < loginRes.getVideosCount(); i++) {
                                            LessonProto.VideoPb videoPb = loginRes.getVideos(i);
                                            if (Utils.isNoEmpty(videoPb.getName())) {
                                                if (videoPb.getName().equals("live")) {
                                                    //正常直播流
                                                    path = videoPb.getBigPath();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (Utils.isNoEmpty(path) && !path.startsWith("kzkt")) {
                                        zhiboView1.setVisibility(View.VISIBLE);
                                        zhiboLayout1.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                lessonPath = iApp.getUserDataPath() + "/" + Course.current.getCourseId() + "/actFile";
                                Utils.makeDir(lessonPath);
                                Utils.updateTime(iApp, Utils.SYNC_BASE, Utils.SYNC_COM, 0L);
                                Course.current.setSyncLesson(iApp.getEachDBManager(), 1);
                                Message message = new Message();
                                message.what = 4;
                                message.arg1 = 2;
                                Bundle bundle = new Bundle();
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }
                        });
                    } else {
                        ToastUtils.showShortToast(getString(R.string.refuse_apply));
                        handler.sendEmptyMessage(5);
                    }
                }

                @Override
                public void oError(int errorCode) {

                }
            }));
            //停止airplay投屏
            client.on(302095, new ProtoCallback(LessonProto.PushAirPlayStop.class, new TPCallBack<LessonProto.PushAirPlayStop>() {
                // Message 22 stops a running screen stream and its notification.
                @Override
                public void onData(LessonProto.PushAirPlayStop push, byte[] bytes, File file) {
                    handler.sendEmptyMessage(22);
                }

                @Override
                public void oError(int i) {

                }
            }));
            //发布评价
            client.on(301033, new ProtoCallback(LessonProto.PushEvaluatePlan.class, new TPCallBack<LessonProto.PushEvaluatePlan>() {
                // Same lookup and duplicate check as getEvals for one pushed plan, then message
                // 23.
                @Override
                public void onData(LessonProto.PushEvaluatePlan push, byte[] data, File file) {
                    EvaluateBean evaluateBean = null;
                    CommunalProto.EvalPlanPb planPb = push.getEvalPlanPb();
                    Cursor cursor = iApp.getEachDBManager().rawQuery("eval_plan", null, "plan_id = ? and course_id = ? and person_id = ?", new String[]{planPb.getPlanId() + "", planPb.getCourseId() + "", planPb.getPersonId() + ""}, null, null);
                    if (cursor.moveToNext()) {
                        evaluateBean = new EvaluateBean(cursor, iApp.getEachDBManager());
                    } else {
                        evaluateBean = new EvaluateBean(planPb, iApp, 0);
                    }
                    cursor.close();
                    if (!evaluateBeans.contains(evaluateBean)) {
                        evaluateBean.save(iApp);
                        evaluateBeans.add(evaluateBean);
                    }
                    if (evaluateBeans.size() > 0) {
                        handler.sendEmptyMessage(23);
                    }
                }

                @Override
                public void oError(int i) {

                }
            }));
            if (!SocketP2PCLient.emitEvents.containsKey(302028)) {  //触发登录事件未注册时登录
                login(iApp.getLastStuId(), iApp.getLastStuPwd());
            }
        }

    }

    /**
     * Shows the login progress dialog, built once with the current activity from AppManager as
     * context; an exception while building or showing it is only printed.
     */
    private void loadDialog() {
        try {
            if (ldialog == null) {
                //创建自定义样式dialog
                ldialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
                //得到填充后的视图
                View view = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(R.layout.login_load_dialog, null);
                //设置布局
                ldialog.setContentView(view);
                ldialog.setCanceledOnTouchOutside(false);
                //获得dialog的window窗口
                Window window = ldialog.getWindow();
                //设置window的属性
                WindowManager.LayoutParams lp = window.getAttributes();
                //设置对话框的位置
                lp.gravity = Gravity.CENTER;
                //设置宽度
                lp.width = Utils.dp2px(180, this);
                //设置高度
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                //将属性设置给window
                ldialog.getWindow().setAttributes(lp);
            }
            if (!ldialog.isShowing()) {
                ldialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waiting dialog for sign-in approval; it can not be cancelled, so it stays until message 4
     * arg1 2 dismisses it or the screen closes.
     */
    private void applyLoadDialog() {
        if (aldialog == null) {
            //创建自定义样式dialog
            aldialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
            //得到填充后的视图
            View view = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(R.layout.apply_load_dialog, null);
            //设置布局
            aldialog.setContentView(view);
            aldialog.setCanceledOnTouchOutside(false);
            aldialog.setCancelable(false);
            //获得dialog的window窗口
            Window window = aldialog.getWindow();
            //设置window的属性
            WindowManager.LayoutParams lp = window.getAttributes();
            //设置对话框的位置
            lp.gravity = Gravity.CENTER;
            //设置宽度
            lp.width = Utils.dp2px(180, this);
            //设置高度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            //将属性设置给window
            aldialog.getWindow().setAttributes(lp);
        }
        if (!aldialog.isShowing()) {
            aldialog.show();
        }
    }

    /**
     * Connection failure: dismisses the loading dialog and ends the lesson through message 5.
     */
    @Override
    public void onFaile() {
        if (ldialog != null) {
            ldialog.dismiss();
        }

        handler.sendEmptyMessage(5);
    }

    /**
     * Second failure callback; message 25 runs the same teardown as message 5.
     */
    @Override
    public void onFaile2() {
        if (ldialog != null) {
            ldialog.dismiss();
        }

        handler.sendEmptyMessage(25);
    }

    /**
     * 选择推流屏幕
     */
    public void chooseScreen(LessonProto.ScreenResolutionRes whRes) {
        // Offers the presenter screen or the group's team screen as stream target. Both compute a
        // zoom that scales the device size down to the remote size, taking the larger ratio when
        // both sides are bigger. Example: device 1080x2340 against remote 1920x1080 gives zoom
        // 2340 / 1080 ≈ 2.17, height 1080 and width 498.
        final Dialog qdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);

        //得到填充后的视图
        View view = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(R.layout.s_choose_screen_dialog, null);
        TextView screen1 = (TextView) view.findViewById(R.id.screen1);
        TextView teamscreen = (TextView) view.findViewById(R.id.teamscreen);
        TextView close = (TextView) view.findViewById(R.id.close);
        final DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        screen1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//根据比例计算实际像素
                float remoteW = whRes.getW(), remoteH = whRes.getH();
                float w1 = dm.widthPixels;
                float h1 = dm.heightPixels;
                float zoom = 1;
                if (w1 > remoteW) {
                    if (h1 > remoteH) {
                        zoom = w1 / remoteW;
                        float zh = h1 / remoteH;
                        zoom = zoom > zh ? zoom : zh;
                    } else {
                        zoom = w1 / remoteW;
                    }
                } else if (h1 > remoteH) {
                    zoom = h1 / remoteH;
                }
                screenH = (int) ((h1) / zoom);
                screenW = (int) ((w1) / zoom);
                // Odd sizes are rounded down to even, for example 1081 to 1080. For the presenter
                // screen the next two calls then set width 720 and height 1280, which are the
                // values onActivityResult uses.
                iApp.setStreamHight(screenH % 2 == 0 ? screenH : screenH - 1);
                iApp.setStreamWidth(screenW % 2 == 0 ? screenW : screenW - 1);
                iApp.setStreamHight(1280);
                iApp.setStreamWidth(720);
                // The presenter URL uses Persent.current's host, port 5000 and a fixed stream
                // name; the team screen URL uses the IP from the reply.
                rtspUrl = "rtsp://" + Persent.current.getHost() + ":5000/123.sdp";
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    startActivityForResult(rtspDisplay.sendIntent(), REQUEST_CODE_STREAM);


                qdialog.dismiss();
            }
        });
        // Needs a group and a team screen in the reply; without them a toast explains, and with a
        // team screen that has no IP the click does nothing.
        teamscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Lesson.current.getGroupId() != 0 && whRes.hasTeamScreen()) {
                    if (Lesson.current.getGroupId() != 0 && whRes.hasTeamScreen() && whRes.getTeamScreen().hasIp()) {
                        float remoteW = whRes.getTeamScreen().getW(), remoteH = whRes.getTeamScreen().getH();
                        float w1 = dm.widthPixels;
                        float h1 = dm.heightPixels;
                        float zoom = 1;
                        if (w1 > remoteW) {
                            if (h1 > remoteH) {
                                zoom = w1 / remoteW;
                                float zh = h1 / remoteH;
                                zoom = zoom > zh ? zoom : zh;
                            } else {
                                zoom = w1 / remoteW;
                            }
                        } else if (h1 > remoteH) {
                            zoom = h1 / remoteH;
                        }
                        screenH = (int) ((h1) / zoom);
                        screenW = (int) ((w1) / zoom);
                        iApp.setStreamHight(screenH % 2 == 0 ? screenH : screenH - 1);
                        iApp.setStreamWidth(screenW % 2 == 0 ? screenW : screenW - 1);
                        rtspUrl = "rtsp://" + whRes.getTeamScreen().getIp() + ":5000/123.sdp";
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            startActivityForResult(rtspDisplay.sendIntent(), REQUEST_CODE_STREAM);

                        qdialog.dismiss();
                    }
                } else {
                    ToastUtils.showShortToast(getString(R.string.no_group_screen));
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qdialog.dismiss();
            }
        });

        qdialog.setContentView(view);
        qdialog.setCanceledOnTouchOutside(true);

        Window window = qdialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = (iApp.getScreenWidth() - 300);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        qdialog.getWindow().setAttributes(lp);
        qdialog.show();
    }

    /**
     * 初始化通知栏服务
     */
    private void initNotification() {
        // Notification id 1234 is shared with stopNotification, which cancels it; it is posted
        // only on the streaming path below API 29.
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.rtsping))
                .setTicker(getString(R.string.rtsping));
        builder.setAutoCancel(false);
        if (notificationManager != null) {
            notificationManager.notify(1234, builder.build());
        }
    }

    /**
     * Also stops StreamService, which runs the stream on API 29 and above, so each place that ends
     * a stream calls this.
     */
    private void stopNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(1234);
        }
        stopService(new Intent(this, StreamService.class));
    }

    /**
     * Posts the toast, the notification stop and the stream stop to the UI thread.
     */
    @Override
    public void onConnectionFailedRtsp(final String reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(getString(R.string.stop_rtsp));
                stopNotification();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    rtspDisplay.stopStream();
                }
            }
        });
    }

    /**
     * 0 refreshes the act list (message 1), any other value the pie charts (message 14).
     */
    private void refreshActList(int w) {
        if (w == 0) {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(14);
        }
    }

    /**
     * 作答轮询点击事件
     *
     * @param dataRes
     * @param truename
     * @param maxScore
     */
    public void markAnswer(final LessonProto.GetDataResourceRes dataRes, final String account, final File file,
                           String truename, int maxScore, final String path) {
        // Builds a new scoring dialog each call and stores it in msdialog. Text answers show as
        // text; an image shows only when file exists and its length equals fileLen or fileLen is
        // 0, and tapping it opens ImageViewActivity with path. H5 answers load the local file or
        // the inline HTML after h5_head. The score must be a whole number from 0 to maxScore.
        msdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);

        //得到填充后的视图
        View view = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(R.layout.mark_dialog_dialog, null);
        TextView name = (TextView) view.findViewById(R.id.name);
        final TextView account_tv = (TextView) view.findViewById(R.id.account);
        TextView sure = (TextView) view.findViewById(R.id.sure);
        final TextView data_tv = (TextView) view.findViewById(R.id.data_tv);
        final ImageView data_iv = (ImageView) view.findViewById(R.id.data_iv);
        final MyWebView data_wv = (MyWebView) view.findViewById(R.id.data_wv);
        final EditText score = (EditText) view.findViewById(R.id.score);
        account_tv.setText(getString(R.string.account) + " ：" + account);
        name.setText(getString(R.string.name) + " ：" + truename);
        score.setHint(getString(R.string.input_score) + "0 ~ " + maxScore);
        if (dataRes.getDs().getMimeType() == CommunalProto.MimeType2.MT_TEXT) {
            data_tv.setVisibility(View.VISIBLE);
            data_iv.setVisibility(View.GONE);
            data_wv.setVisibility(View.GONE);
            data_tv.setText(dataRes.getDs().getData());
        } else if (dataRes.getDs().getMimeType() == CommunalProto.MimeType2.MT_IMAGE) {
            data_iv.setVisibility(View.VISIBLE);
            data_tv.setVisibility(View.GONE);
            data_wv.setVisibility(View.GONE);
            if (file != null && file.exists() && (dataRes.getDs().getFileLen() == 0 || dataRes.getDs().getFileLen() == file.length())) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                data_iv.setImageBitmap(bitmap);
                data_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(PersentLessonActivity.this, ImageViewActivity.class);
                        intent.putExtra("file", path);
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(PersentLessonActivity.this, data_iv, "sharedView");
                        startActivity(intent, options.toBundle());
                    }
                });
            }

        } else if (dataRes.getDs().getMimeType() == CommunalProto.MimeType2.MT_H5) {
            data_iv.setVisibility(View.GONE);
            data_tv.setVisibility(View.GONE);
            data_wv.setVisibility(View.VISIBLE);
            android.webkit.WebSettings webSettings = data_wv.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            //去掉自带的放大缩小
            webSettings.setDisplayZoomControls(false);
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setJavaScriptEnabled(true);
            // A local H5 answer loads only when its file is complete by the same length rule as
            // images.
            if (dataRes.getDs().getStorageType() == CommunalProto.StorageType.LOCAL_FILE) {
                if (file.exists() && (dataRes.getDs().getFileLen() == 0 || dataRes.getDs().getFileLen() == file.length())) {
                    data_wv.loadDataWithBaseURL(null, Utils.readH5File(file.getAbsolutePath()), "text/html", "UTF-8", null);
                }
            } else {
                data_wv.loadDataWithBaseURL(null, getString(R.string.h5_head) + dataRes.getDs().getData(), "text/html", "UTF-8", null);
            }
            // images is reset for each dialog; the bridge named imagelistner fills it after each
            // page load through addImageClickListner.
            images = new ArrayList<>();
            data_wv.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
            data_wv.setWebViewClient(new android.webkit.WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                    if (view.getHitTestResult() != null) {
                        tiaozhuan = false;
                    }
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(android.webkit.WebView view, String url) {
                    super.onPageFinished(view, url);
                    addImageClickListner(data_wv);
                }
            });
        }
        // Clears the field when the number leaves 0 to maxScore. Example: with maxScore 10, typing
        // 12 empties the box; text that is not a number stays, since the parse error is caught.
        score.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String num = score.getText().toString();
                    if (Utils.isNoEmpty(num)) {
                        int numI = Integer.parseInt(num);
                        if (numI < 0 || numI > maxScore) {
                            score.setText("");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Submits only a value inside the range; subStuAnswerScore then moves to the next student.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNoEmpty(score.getText().toString())) {
                    int numI = Integer.parseInt(score.getText().toString());
                    if (numI >= 0 && numI <= maxScore) {
                        subStuAnswerScore(account, numI, maxScore);
                    } else {
                        ToastUtils.showShortToast(getString(R.string.input_correct_score));
                    }
                } else {
                    ToastUtils.showShortToast(getString(R.string.input_correct_score));
                }
            }
        });

        msdialog.setContentView(view);
        msdialog.setCanceledOnTouchOutside(true);
        msdialog.setCancelable(false);

        Window window = msdialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = (iApp.getScreenWidth() - 100);

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        msdialog.getWindow().setAttributes(lp);
        msdialog.show();
    }

    /**
     * 添加图片点击事件
     *
     * @param view
     */
    private void addImageClickListner(android.webkit.WebView view) {
        // Injects a script that reports each img src to readImageUrl and makes a click on it call
        // openImage with that src, both through the imagelistner bridge added in markAnswer.
        view.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++) " +
                " {window.imagelistner.readImageUrl(objs[i].src); " +
                "  objs[i].onclick=function() " +
                "  {   " +
                "window.imagelistner.openImage(this.src);    " +
                "}  " +
                "}})()");
    }

    /**
     * 初始化图片
     *
     * @param src
     * @param targetPath
     */
    private void initImg(final String src, final String targetPath) {
        // Caches one image on the app executor: http sources are downloaded, anything else is
        // decoded as base64. Nothing happens when executorService is null.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (src.startsWith("http")) {
                    downNetFile(src, targetPath);
                } else {
                    base64ToFile(src, targetPath);
                }
            }
        };
        if (iApp.executorService != null) {
            iApp.executorService.execute(runnable);
        }
    }

    /**
     * @param base64Code base64字符串
     * @param targetPath 需要保存于本地的文件(图片)路径
     */
    public static boolean base64ToFile(String base64Code, String targetPath) {
        // Turns %2B back into + before decoding with Base64.DEFAULT, writes all bytes to
        // targetPath and returns false on any exception, true otherwise.
        try {
            base64Code = base64Code.replaceAll("%2B", "\\+");
            // 将base64编码数据解码成字节数组

            byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);

            for (int i = 0; i < buffer.length; ++i) {
                if (buffer[i] < 0) { // 对byte加256不改变其值
                    buffer[i] += 256;
                }
            }
            OutputStream out = new FileOutputStream(targetPath);
            try {
                out.write(buffer);
                out.flush();
            } finally {
                out.close();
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

    /**
     * 下载文件
     *
     * @param file
     * @param fileId
     */
    private void downFile(final File file, final long fileId) {
        // Downloads a screenshot through center request 200002 with the file id. On success the
        // count and the fading preview are updated on the UI thread; on failure the partial file
        // is deleted.
        HashMap<String, Object> maps = Utils.centerToBytes(200002
                , CommunalProto.FileDownload.newBuilder().setId(fileId).build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, maps, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Lesson.current.getScreenshots(iApp.getEachDBManager()).size() > 0) {
                            cutPicNum.setVisibility(View.VISIBLE);
                            cutPicNum.setText(Lesson.current.getScreenshots(iApp.getEachDBManager()).size() + "");
                        } else {
                            cutPicNum.setVisibility(View.GONE);
                        }
                        if (file != null) {
                            cutPicIv.setVisibility(View.VISIBLE);
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            Utils.setImgHight(cutPicIv, iApp, file.getAbsolutePath());
                            cutPicIv.setImageBitmap(bitmap);
                            Animation fade = new AlphaAnimation(1.0f, 0.0f);
                            fade.setFillAfter(true);
                            fade.setDuration(3000);
                            cutPicIv.startAnimation(fade);
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                file.delete();
            }
        });
    }

    /**
     * 下载文件
     *
     * @param file
     * @param clazzMsg
     */
    private void downFile2(final File file, final ClazzMsg clazzMsg) {
        // Same download for a chat attachment; success posts GroupEvent 3 for mime 4 and
        // GroupEvent 0 otherwise.
        HashMap<String, Object> maps = Utils.centerToBytes(200002
                , CommunalProto.FileDownload.newBuilder().setId(clazzMsg.getData().getDataId()).build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, maps, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (clazzMsg.getData().getMimeType() == 1) {
                            EventBus.getDefault().post(new GroupEvent(0));
                        } else if (clazzMsg.getData().getMimeType() == 4) {
                            EventBus.getDefault().post(new GroupEvent(3));
                        } else {
                            EventBus.getDefault().post(new GroupEvent(0));
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                file.delete();
            }
        });
    }

    /**
     * 下载作答文件后打开评分对话框
     *
     * @param file
     * @param dataRes
     * @param truename
     * @param maxScore
     */
    private void downFile(final File file, final LessonProto.GetDataResourceRes dataRes, final String account,
                          final String truename, final int maxScore, final String path) {
        // Same download for a student's answer. The scoring dialog opens only after success, so
        // after a failure no dialog shows and the marking chain does not move on.
        HashMap<String, Object> maps = Utils.centerToBytes(200002
                , CommunalProto.FileDownload.newBuilder().setId(dataRes.getDs().getId()).build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, maps, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        markAnswer(dataRes, account, file, truename, maxScore, path);
                    }
                });
            }

            @Override
            public void onFailed() {
                file.delete();
            }
        });
    }

    /**
     * 已读
     */
    private void setReaded(Content ac) {
        // Moves the read state one step: 0 to 1, 4 to 5, 6 to 7 and 8 to 9, refreshing the list
        // after each change. The 4, 6 and 8 states are set in getActAnswer; any other value is
        // left alone.
        if (ac.getReaded() == 0) {
            ac.setReaded(iApp.getEachDBManager(), 1);
            if (adapter != null)
                adapter.setActList((ArrayList) Lesson.current.getCurActs(iApp.getEachDBManager()));
        } else if (ac.getReaded() == 4) {
            ac.setReaded(iApp.getEachDBManager(), 5);
            if (adapter != null)
                adapter.setActList((ArrayList) Lesson.current.getCurActs(iApp.getEachDBManager()));
        } else if (ac.getReaded() == 6) {
            ac.setReaded(iApp.getEachDBManager(), 7);
            if (adapter != null)
                adapter.setActList((ArrayList) Lesson.current.getCurActs(iApp.getEachDBManager()));
        } else if (ac.getReaded() == 8) {
            ac.setReaded(iApp.getEachDBManager(), 9);
            if (adapter != null)
                adapter.setActList((ArrayList) Lesson.current.getCurActs(iApp.getEachDBManager()));
        }
    }

    /**
     * Gets the web URL for a kzkt path. The lesson id must parse as a long other than 0, otherwise
     * nothing is sent. Request 1230402 with role 8 goes to the center, and a non-empty URL is
     * loaded into zhiboWv on the UI thread; a failure shows live_url_fail.
     */
    private void loginKzkt() {
        ExResourceModPb.KzktLessonUrlGetReq.Builder b = ExResourceModPb.KzktLessonUrlGetReq.newBuilder();
        if (Lesson.current == null) return;
        long lessonId = 0;
        try {
            lessonId = Long.parseLong(Lesson.current.getLessonId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (lessonId == 0) return;
        HashMap<String, Object> params = Utils.centerToBytes(1230402, b.setRole(8).setLessonId(lessonId).build().toByteArray());

        MyHttpUtils.getInstance().request(iApp, params, ExResourceModPb.KzktLessonUrlGetRes.class, new MyHttpUtils.OnDataListener<ExResourceModPb.KzktLessonUrlGetRes>() {

            @Override
            public void onSuccess(final ExResourceModPb.KzktLessonUrlGetRes res) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isNoEmpty(res.getUrl())) {
                            zhiboWv.loadUrl(res.getUrl());
                        }
                    }
                });
            }

            @Override
            public void onFailed(int res) {
                ToastUtils.showShortToast(getString(R.string.live_url_fail));
            }
        });
    }

    /**
     * Bridge exposed to the marking web view as imagelistner. Its methods are called from the web
     * view's JavaScript thread, and openImage posts its work to handler.
     */
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * A data URL keeps everything after its first 22 chars, an http URL stays whole, and other
         * sources are ignored. Each source enters images once, and initImg caches it as
         * tmp2/art<i>.png by its position i. Example: the second distinct image is written to
         * art1.png.
         */
        @android.webkit.JavascriptInterface
        public void readImageUrl(String url) {
            if (url.startsWith("data:image/")) {
                url = url.substring(22);
            } else if (url.startsWith("http")) {
            } else {
                url = null;
            }
            if (url != null) {
                if (!images.contains(url)) images.add(url);
            }
            for (int i = 0; url != null && i < images.size(); i++) {
                if (images.get(i).equals(url)) {
                    initImg(url, iApp.getUserDataPath() + "/tmp2/art" + i + ".png");
                    break;
                }
            }
        }

        /**
         * Runs 500 ms later; if shouldOverrideUrlLoading cleared tiaozhuan meanwhile, this click
         * is skipped once and the flag restored. Otherwise the clicked source's position in
         * images, 0 if not found, opens ImageViewActivity2 with the paths of all images, but only
         * when that position's cached file exists.
         */
        @android.webkit.JavascriptInterface
        public void openImage(final String clickimg) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!tiaozhuan) {
                        tiaozhuan = true;
                        return;
                    }
                    String url = null;
                    if (clickimg.startsWith("data:image/")) {
                        url = clickimg.substring(22);
                    } else if (clickimg.startsWith("http")) {
                        url = clickimg;
                    }
                    int index = 0;
                    for (int i = 0; url != null && i < images.size(); i++) {
                        if (images.get(i).equals(url)) {
                            index = i;
                            break;
                        }
                    }
                    if (new File(iApp.getUserDataPath() + "/tmp2/art" + index + ".png").exists()) {
                        Intent i = new Intent(PersentLessonActivity.this, ImageViewActivity2.class);
                        ArrayList<String> files = new ArrayList<String>();
                        for (int j = 0; j < images.size(); j++) {
                            files.add(iApp.getUserDataPath() + "/tmp2/art" + j + ".png");
                        }
                        i.putExtra("files", files);
                        i.putExtra("index", index);
                        startActivity(i);
                    }
                }
            }, 500);
        }
    }

    // 获取手机的uuid
    public static String getUUID() {
        // Builds a device id from build properties: 35 followed by 13 digits, each the length of
        // one Build field mod 10; a BOARD of length 12 adds 2. The UUID takes that string's hash
        // code as high bits and the serial's as low bits, both int values sign-extended. If
        // reading the serial throws, the string serial is hashed instead.
        String szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (
                Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length()
                % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER
                .length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (
                Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

        try {
            String serial;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
            return new UUID(szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception exception) {
            return new UUID(szDevIDShort.hashCode(), "serial".hashCode()).toString();
        }
    }

    /**
     * Never returns null: a missing ANDROID_ID becomes the empty string, which getDeviceUUid
     * treats as absent.
     */
    public String getAndroidID() {
        String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidID == null) {
            androidID = "";
        }
        return androidID;
    }

    /**
     * Returns null when there is no ANDROID_ID. The hash is cast to long before the shift, since
     * an int shifted by 32 comes back unchanged. Example: a hash of 5 gives high bits 5 and low
     * bits 5 << 32 = 21474836480.
     */
    private String getDeviceUUid() {
        String androidID = getAndroidID();
        if (androidID != null && Utils.isNoEmpty(androidID)) {
            return new UUID(androidID.hashCode(), ((long) androidID.hashCode() << 32)).toString();
        } else {
            return null;
        }
    }

    /**
     * Downloads a web image to filePath; a failure deletes any partial file and success needs no
     * further step.
     */
    private void downNetFile(String url, final String filePath) {
        MyHttpUtils.getInstance().download(url, filePath, new MyHttpUtils.OnListener() {

            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailed() {
                File f = new File(filePath);
                if (f.exists()) f.delete();
            }

        });
    }

    /**
     * Created in onCreate without a looper argument, so it runs on the main thread. Codes 3, 17,
     * 18 and 102 reschedule themselves, and message 5 or 25 removes all pending messages, which
     * ends those loops.
     */
    private class MyHandler extends Handler {

        private WeakReference<PersentLessonActivity> activityWeakReference;

        public MyHandler(PersentLessonActivity cla) {
            activityWeakReference = new WeakReference<>(cla);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message once the weak reference has been cleared.
            if (activityWeakReference.get() == null)
                return;
            switch (msg.what) {
            // Creates the adapter on first use, passing this handler along, and sets it on the
            // list; later calls only replace its act list.
            case 1:
                if (adapter == null) {
                    adapter = new ActListAdapter(PersentLessonActivity.this, iApp.getUserDataPath(), iApp, handler);
                    adapter.setActList((ArrayList) Lesson.current.getCurActs(iApp.getEachDBManager()));
                    lessonActList.setAdapter(adapter);
                } else {
                    adapter.setActList((ArrayList) Lesson.current.getCurActs(iApp.getEachDBManager()));
                }
                break;
            // Refreshes the list and then the pie through message 14; does nothing before the
            // adapter exists.
            case 2:
                if (adapter != null) {
                    adapter.setActList((ArrayList) Lesson.current.getCurActs(iApp.getEachDBManager()));
                    handler.sendEmptyMessage(14);
                }
                break;
            // tpNum falls by one per tick, so the red dot shows on every other 500 ms tick while
            // streaming. The action bar is hidden again on each tick as well.
            case 3:
                // blink the screen-cast indicator while streaming
                tpNum--;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (tpNum % 2 == 0 && rtspDisplay.isStreaming()) {
                        toupingRed.setVisibility(View.VISIBLE);
                    } else {
                        toupingRed.setVisibility(View.GONE);
                    }
                }
                sendEmptyMessageDelayed(3, 500L);
                if (getSupportActionBar().isShowing()) {
                    getSupportActionBar().hide();
                }
                break;
            case 4: {
                // login / reconnect result, arg1 selects the follow-up
                Bundle b = msg.getData();
                String id = b.getString("id");
                String pwd = b.getString("pwd");
                // arg1: 0 ends the lesson, 1 and 6 open the sign-in dialog, 2 completes the login,
                // 3 and 4 ask for id and password with 4 prefilling the last id, and 5 opens the
                // id login dialog.
                int arg1 = msg.arg1;
                if (arg1 == 0) {
                    handler.sendEmptyMessage(5);
                } else if (arg1 == 1 || arg1 == 6) {
                    sdialog = DataModule.instance.signin(PersentLessonActivity.this, arg1, handler, id, pwd, new SigninCallBack() {
                        @Override
                        public void onSignin(String stuId, String password, String name) {
                            sign(stuId, password, name);
                        }
                    });
                    sdialog.show();
                } else if (arg1 == 2) {
                    if (aldialog != null)
                        aldialog.dismiss();
                    chatPath = iApp.getUserDataPath() + "/" + Course.current.getCourseId() + "/actFile";
                    Utils.makeDir(chatPath);
                    int maxActNum = Lesson.current.getMaxActNum(iApp.getEachDBManager());
                    if (client != null) {
                        getMax(maxActNum);
                        getStat();
                    }
                    if (islogin) {
                        if (Utils.isNoEmpty(path) && !path.startsWith("kzkt")) {
                            ToastUtils.showLongToast(getString(R.string.reconn_succ_live_except));
                        } else {
                            ToastUtils.showShortToast(getString(R.string.reconn_succ));
                        }
                    } else {
                        if (Utils.isNoEmpty(path) && !path.startsWith("kzkt")) {
                            ToastUtils.showLongToast(getString(R.string.login_succ_live_except));
                        } else {
                            hite(getString(R.string.login_succ));
                        }
                    }
                    if (Persent.current == null || Persent.current.getConMode() == 4) {
                        typeIv.setImageResource(R.drawable.t_type);
                    } else {
                        typeIv.setImageResource(R.drawable.p_type);
                    }
                    subjectName.setText(Course.current.getCourseName());
                    subjectteacher.setText(Course.current.getTeacherName());
                    // Lesson numbers of 0 or below are shown as 1.
                    subjectlesson.setText(String.format(getString(R.string.lesson_num), (Lesson.current.getSeqNum() <= 0 ? 1 : Lesson.current.getSeqNum())));
                    if (Lesson.current.getScreenshots(iApp.getEachDBManager()).size() > 0) {
                        cutPicNum.setVisibility(View.VISIBLE);
                        cutPicNum.setText("" + Lesson.current.getScreenshots(iApp.getEachDBManager()).size());
                    } else {
                        cutPicNum.setVisibility(View.GONE);
                    }
                    if (Course.current.getIconData() != null && Course.current.getIconData().getDataId() > 0) {
                        File file = new File(iApp.getUserDataPath() + "/" + Course.current.getCourseId() + "/" + Course.current.getIconData().getDataId() + "." + Course.current.getIconData().getData());
                        if (file.exists()) {
                            subjectIcon.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                        }
                    }
                    if (Lesson.current.getGroupId() != 0) {
                        groupId.setVisibility(View.VISIBLE);
                        TextPaint tp = groupId.getPaint();
                        tp.setStrokeWidth(2.5f);
                        tp.setFakeBoldText(true);
                        groupId.setText("" + Lesson.current.getGroupId());
                    }
                    // A kzkt path opens the right drawer; another path shows the overlay that last
                    // names and restarts playback with the spinner when the player is idle; with
                    // no path VideoActivity opens without a path extra.
                    video.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Utils.isNoEmpty(path)) {
                                if (path.startsWith("kzkt")) {
                                    layoutTop.openDrawer(Gravity.RIGHT);
                                } else {
                                    if (last == 1) {
                                        zhiboView1.setVisibility(View.VISIBLE);
                                        zhiboLayout1.setVisibility(View.VISIBLE);
                                    } else {
                                        zhiboView2.setVisibility(View.VISIBLE);
                                        zhiboLayout2.setVisibility(View.VISIBLE);
                                    }
                                    if (mLivePlayer != null && !mLivePlayer.isPlaying()) {
                                        handler.sendEmptyMessage(104);
                                        handler.sendEmptyMessage(105);
                                    }
                                }
                            } else {
                                Intent intent = new Intent(PersentLessonActivity.this, VideoActivity.class);
                                intent.putExtra("cut", cutPic.getVisibility() == View.VISIBLE ? 1 : 0);
                                startActivity(intent);
                            }
                        }
                    });
                } else if (arg1 == 3 || arg1 == 4) {
                    // A new dialog is built each time. Cancel ends the lesson with message 5, and
                    // Login checks that both fields are filled before calling login.
                    ndialog = new Dialog(PersentLessonActivity.this, R.style.Dialog_FS);
                    View view = LayoutInflater.from(PersentLessonActivity.this).inflate(R.layout.persent_lesson_login, null);
                    final EditText etId = (EditText) view.findViewById(R.id.et_id);
                    if (arg1 == 4) {
                        etId.setText(iApp.getLastStuId());
                    }
                    final EditText etPwd = (EditText) view.findViewById(R.id.et_pwd);
                    TextView tvLogin = (TextView) view.findViewById(R.id.login);
                    ((TextView) view.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ndialog.dismiss();
                            handler.sendEmptyMessage(5);
                        }
                    });
                    tvLogin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String inputId = etId.getText().toString();
                            String inputPwd = etPwd.getText().toString();
                            if (TextUtils.isEmpty(inputId)) {
                                etId.setError(getString(R.string.account_null));
                            } else if (TextUtils.isEmpty(inputPwd)) {
                                etPwd.setError(getString(R.string.pwd_null));
                            } else {
                                login(inputId, inputPwd);
                                ndialog.dismiss();
                            }
                        }
                    });
                    ndialog.setCancelable(false);
                    ndialog.setContentView(view);
                    ndialog.setCanceledOnTouchOutside(false);
                    Window dialogWindow = ndialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.gravity = Gravity.CENTER;
                    lp.width = iApp.getScreenWidth() - 300;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    ndialog.getWindow().setAttributes(lp);
                    ndialog.show();
                } else if (arg1 == 5) {
                    odialog = DataModule.instance.idLoginDialog(PersentLessonActivity.this, handler, new LoginCallBack() {
                        @Override
                        public void onLogin(String stuId, String password) {
                            login(stuId, password);
                            odialog.dismiss();
                        }
                    });
                    odialog.show();
                }
                break;
            }
            case 5:
            case 25:
                // disconnect the socket server
                if (client != null)
                    client.onDestory();
                // Order of teardown: stop media and the player (mLivePlayer becomes null), destroy
                // zhiboWv, clear Persent, Course and Lesson current, finish the related screens,
                // drop all pending messages so the polling loops stop, then finish. Later code
                // touching these statics has to expect null.
                iApp.setBgLesson(false);
                MediaManager.release();
                if (Lesson.current != null)
                    Lesson.current.setCurActsNull();
                if (msdialog != null)
                    msdialog.dismiss();
                try {
                    if (mLivePlayer != null) {
                        mLivePlayer.stopPlay(true);
                        mLivePlayer = null;
                    }
                    if (ldialog != null)
                        ldialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                zhiboWv.destroy();
                if (Persent.current != null)
                    Persent.current = null;
                if (Course.current != null)
                    Course.current = null;
                if (Lesson.current != null)
                    Lesson.current = null;
                AppManager.getAppManager().finishActivity(GroupMarkActivity.class);
                AppManager.getAppManager().finishActivity(GroupChatActivity.class);
                AppManager.getAppManager().finishActivity(SelectGroupActivity.class);
                AppManager.getAppManager().finishActivity(VideoActivity.class);
                AppManager.getAppManager().finishActivity(DataActActivity.class);
                AppManager.getAppManager().finishActivity(OptionActActivity.class);
                AppManager.getAppManager().finishActivity(ReplyActActivity.class);
                AppManager.getAppManager().finishActivity(ReaderActivity.class);
                AppManager.getAppManager().finishActivity(FileDisplayActivity.class);
                AppManager.getAppManager().finishActivity(PaperActivity.class);
                handler.removeCallbacksAndMessages(null);
                finish();
                break;
            // The remind dialog gives way to the quick dialog; while a quick dialog is showing the
            // message is dropped.
            case 6:
                if (tdialog != null && tdialog.isShowing()) {
                    tdialog.dismiss();
                }
                if (qdialog != null && qdialog.isShowing()) {
                    return;
                }
                qdialog = DataModule.instance.quick(client);
                qdialog.show();
                break;
            // Shows the group dialog for the pushed id unless one is already showing.
            case 7: {
                if (gdialog != null && gdialog.isShowing()) {
                    return;
                }
                Bundle data = msg.getData();
                gdialog = DataModule.instance.group(data.getInt("id"));
                gdialog.show();
                break;
            }
            // Applies the lesson flags. getAirplay controls the stream button and stops a running
            // stream when off; getRtsp controls the video button and starts the player for a
            // non-kzkt path, or hides overlay 1 and closes VideoActivity when off. A kzkt path
            // loads its URL and keeps the button visible. islogin becomes true at the end.
            case 8: {
                LessonProto.GetStatRes stat = (LessonProto.GetStatRes) msg.obj;
                if (stat.getAirplay()) {
                    //screenOpt 投屏图标
                    screenOpt.setVisibility(View.VISIBLE);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (rtspDisplay != null && rtspDisplay.isStreaming()) {
                            rtspDisplay.stopStream();
                            stopNotification();
                        }
                    }
                    screenOpt.setVisibility(View.GONE);
                }
                if (stat.getRtsp()) {
                    //video 播放按钮
                    video.setVisibility(View.VISIBLE);
                    if (Utils.isNoEmpty(path) && !path.startsWith("kzkt")) {
                        // Before the first stat reply, message 100 binds the player to
                        // surfaceView.
                        if (!islogin) {
                            handler.sendEmptyMessage(100);
                        }
                        if (mLivePlayer != null && !mLivePlayer.isPlaying()) {
                            // 播放加载图标
                            handler.sendEmptyMessage(104);
                            // 播放
                            handler.sendEmptyMessage(105);
                        }
                    }
                } else {
                    if (Utils.isNoEmpty(path)) {
                        zhiboLayout1.setVisibility(View.GONE);
                        zhiboView1.setVisibility(View.GONE);
                    }
                    video.setVisibility(View.GONE);
                    AppManager.getAppManager().finishActivity(VideoActivity.class);
                }
                if (Utils.isNoEmpty(path) && path.startsWith("kzkt")) {
                    loginKzkt();
                    video.setVisibility(View.VISIBLE);
                }
                if (stat.getScreenshot()) {
                    cutPic.setVisibility(View.VISIBLE);
                } else {
                    cutPic.setVisibility(View.GONE);
                }
                islogin = true;
                break;
            }
            case 9:
                DataModule.instance.selectGroup(PersentLessonActivity.this, msg);
                break;
            case 10:
                DataModule.instance.groupStudentMark(PersentLessonActivity.this, msg);
                break;
            // Builds the markScore dialog only when none is showing.
            case 11:
                if (mdialog != null && mdialog.isShowing()) {
                    return;
                } else {
                    mdialog = DataModule.instance.markScore(PersentLessonActivity.this, msg, client);
                    mdialog.show();
                }
                break;
            case 12:
                if (tdialog != null && tdialog.isShowing()) {
                    return;
                }
                tdialog = DataModule.instance.remind();
                tdialog.show();
                break;
            // Shows msg.obj as a toast; a null obj is ignored.
            case 13:
                if (msg.obj == null) {
                    return;
                }
                ToastUtils.showShortToast((String) msg.obj);
                break;
            case 14:
                initPie();
                break;
            // arg1 1 shows the heart button, 0 hides it, any other value leaves it.
            case 15:
                if (msg.arg1 == 1) {
                    heartBtn.setVisibility(View.VISIBLE);
                } else if (msg.arg1 == 0) {
                    heartBtn.setVisibility(View.GONE);
                }
                break;
            case 16:
                getAct(msg.arg1);
                break;
            // Chat poll: asks from lastNum only when the lesson has a group, and getMsgs
            // reschedules after its reply; otherwise this waits CHAT_TIME and checks again.
            case 17:
                if (Lesson.current != null && Lesson.current.getGroupId() > 0) {
                    getMsgs(Lesson.current.getLastNum());
                } else {
                    sendEmptyMessageDelayed(17, CHAT_TIME);
                }
                break;
            // Handles one queued attachment at a time; with an empty queue it looks again after
            // 1000 ms.
            case 18:
                if (nums.size() > 0) {
                    getChat(nums.get(0));
                } else {
                    sendEmptyMessageDelayed(18, 1000L);
                }
                break;
            // Pushed state, like message 8, but a turned-on rtsp re-shows the overlay named by
            // last only when the player is idle, and a turned-off rtsp stops the player and hides
            // both overlays. The screenshot flag is also broadcast as DataChangeEvent 20 or 21.
            case 19: {
                LessonProto.PushStudentState state = (LessonProto.PushStudentState) msg.obj;
                if (state.getAirplay()) {
                    screenOpt.setVisibility(View.VISIBLE);
                } else {
                    screenOpt.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (rtspDisplay != null && rtspDisplay.isStreaming()) {
                            rtspDisplay.stopStream();
                            stopNotification();
                        }
                    }
                }
                if (state.getRtsp()) {
                    video.setVisibility(View.VISIBLE);
                    if (Utils.isNoEmpty(path)) {
                        if (last == 1) {
                            if (mLivePlayer != null && !mLivePlayer.isPlaying()) {
                                zhiboLayout1.setVisibility(View.VISIBLE);
                                zhiboView1.setVisibility(View.VISIBLE);
                                surfaceView.invalidate();
                                handler.sendEmptyMessage(100);
                            }
                        } else if (last == 2) {
                            if (mLivePlayer != null && !mLivePlayer.isPlaying()) {
                                zhiboLayout2.setVisibility(View.VISIBLE);
                                zhiboView2.setVisibility(View.VISIBLE);
                                surfaceView2.invalidate();
                                handler.sendEmptyMessage(101);
                            }
                        }
                        if (mLivePlayer != null && !mLivePlayer.isPlaying()) {
                            handler.sendEmptyMessage(105);
                            handler.sendEmptyMessage(104);
                        }
                    }
                } else {
                    video.setVisibility(View.GONE);
                    if (Utils.isNoEmpty(path)) {
                        mLivePlayer.stopPlay(true);
                        zhiboLayout2.setVisibility(View.GONE);
                        zhiboLayout1.setVisibility(View.GONE);
                        zhiboView2.setVisibility(View.GONE);
                        zhiboView1.setVisibility(View.GONE);
                    }
                    if (mLivePlayer != null) {
                        mLivePlayer.stopPlay(true);
                    }
                    AppManager.getAppManager().finishActivity(VideoActivity.class);
                }
                if (state.getScreenshot()) {
                    cutPic.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new DataChangeEvent(20));
                } else {
                    cutPic.setVisibility(View.GONE);
                    EventBus.getDefault().post(new DataChangeEvent(21));
                }
                break;
            }
            case 20: {
                LessonProto.ScreenResolutionRes resolutionRes = (LessonProto.ScreenResolutionRes) msg.obj;
                chooseScreen(resolutionRes);
                break;
            }
            case 21:
                getActCorrect(msg.arg1);
                break;
            case 22:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (rtspDisplay != null && rtspDisplay.isStreaming()) {
                        rtspDisplay.stopStream();
                        stopNotification();
                    }
                }
                break;
            // Shows the evaluation badge with the current count of evaluateBeans.
            case 23:
                evalList.setVisibility(View.VISIBLE);
                evalNum.setVisibility(View.VISIBLE);
                evalNum.setText("" + evaluateBeans.size());
                break;
            case 24:
                evalList.setVisibility(View.GONE);
                evalNum.setVisibility(View.GONE);
                break;
            // Binds the player to surfaceView (100) or surfaceView2 (101), shows the video button
            // and records the overlay in last.
            case 100:
                if (mLivePlayer != null) {
                    mLivePlayer.setPlayerView(surfaceView);
                }
                video.setVisibility(View.VISIBLE);
                last = 1;
                break;
            case 101:
                if (mLivePlayer != null) {
                    mLivePlayer.setPlayerView(surfaceView2);
                }
                video.setVisibility(View.VISIBLE);
                last = 2;
                break;
            // Swaps the icon each second while playing and resets it to shiping1 when not.
            case 102:
                // animate the live icon while playing
                zbNum++;
                if (mLivePlayer != null && mLivePlayer.isPlaying()) {
                    if (zbNum % 2 == 0) {
                        video.setImageResource(R.drawable.shiping1);
                    } else {
                        video.setImageResource(R.drawable.shiping2);
                    }
                } else {
                    video.setImageResource(R.drawable.shiping1);
                }
                sendEmptyMessageDelayed(102, 1000L);
                break;
            case 103:
                pr1.setVisibility(View.GONE);
                pr2.setVisibility(View.GONE);
                break;
            case 104:
                pr1.setVisibility(View.VISIBLE);
                pr2.setVisibility(View.VISIBLE);
                break;
            // Starts RTMP playback of path with the current mLivePlayer.
            case 105:
                mLivePlayer.startPlay(path, TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
                break;
            // Rebinds and places whichever overlay is visible, overlay 2 first, with the same 70
            // dp offset and 0 clamp as the scroll listener, and records it in last.
            case 106:
                if (zhiboLayout2.getVisibility() == View.VISIBLE) {
                    mLivePlayer.setPlayerView(surfaceView2);
                    int[] location = new int[2];
                    zhiboView2.getLocationOnScreen(location);
                    zhiboLayout2.setX(location[0]);
                    if (location[1] >= Utils.dp2px(70, PersentLessonActivity.this)) {
                        zhiboLayout2.setY(location[1] - Utils.dp2px(70, PersentLessonActivity.this));
                    } else {
                        zhiboLayout2.setY(0);
                    }
                    last = 2;
                } else if (zhiboLayout1.getVisibility() == View.VISIBLE) {
                    mLivePlayer.setPlayerView(surfaceView);
                    int[] location = new int[2];
                    zhiboView1.getLocationOnScreen(location);
                    if (location[1] >= Utils.dp2px(70, PersentLessonActivity.this)) {
                        zhiboLayout1.setY(location[1] - Utils.dp2px(70, PersentLessonActivity.this));
                    } else {
                        zhiboLayout1.setY(0);
                    }
                    last = 1;
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * The other RTSP callbacks take no action; streaming state is read from
     * rtspDisplay.isStreaming wherever it matters.
     */
    @Override
    public void onConnectionSuccessRtsp() {

    }

    /**
     * Chat failure callback of ConnCallBack; no action is taken.
     */
    @Override
    public void onChatFaile() {

    }

    @Override
    public void onNewBitrateRtsp(long bitrate) {

    }

    @Override
    public void onDisconnectRtsp() {

    }

    @Override
    public void onAuthErrorRtsp() {

    }

    @Override
    public void onAuthSuccessRtsp() {

    }

    @OnClick(2131689870)
    public void onViewClicked() {
    }
}
