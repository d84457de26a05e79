package cn.cyronex.iat3.course;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import butterknife.InjectView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.DataModule;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.course.adapter.ActListAdapter;
import cn.cyronex.iat3.course.callback.ConnCallBack;
import cn.cyronex.iat3.course.callback.LoginCallBack;
import cn.cyronex.iat3.course.callback.SigninCallBack;
import cn.cyronex.iat3.course.utils.SocketP2PCLient;
import cn.cyronex.iat3.own.bean.EvaluateBean;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.utils.AppManager;
import cn.cyronex.iat3.utils.DataChangeEvent;
import cn.cyronex.iat3.utils.MediaManager;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import com.pedro.rtplibrary.rtsp.RtspDisplay;
import com.pedro.rtsp.utils.ConnectCheckerRtsp;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.smtt.sdk.WebView;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * This is the screen of a running lesson. Server and UI events arrive as numbered messages on
 * MyHandler, and session state lives in static fields shared with other screens.
 */
public class PersentLessonActivity extends BaseActivity implements View.OnClickListener, ConnCallBack, ConnectCheckerRtsp {

    @InjectView(R.id.group_id)
    TextView groupId;
    @InjectView(R.id.heart_btn)
    ImageView heartBtn;
    @InjectView(R.id.layout_top)
    DrawerLayout layoutTop;
    @InjectView(R.id.eval_list)
    ImageView evalList;
    @InjectView(R.id.type)
    ImageView typeIv;
    @InjectView(R.id.eval_num)
    TextView evalNum;
    @InjectView(R.id.video)
    ImageView video;
    @InjectView(R.id.cut_pic)
    ImageButton cutPic;
    @InjectView(R.id.cut_pic_num)
    TextView cutPicNum;
    @InjectView(R.id.screen_opt)
    ImageView screenOpt;
    @InjectView(R.id.zhibo_wv)
    WebView zhiboWv;

    TextView subjectName;
    TextView subjectteacher;
    TextView subjectlesson;
    ImageView subjectIcon;

    public static TXLivePlayer mLivePlayer;
    private TXCloudVideoView surfaceView;
    private TXCloudVideoView surfaceView2;
    private LinearLayout zhiboLayout1;
    private View zhiboView1;
    private LinearLayout zhiboLayout2;
    private View zhiboView2;
    private Dialog ldialog;
    private ProgressBar pr1;
    private ProgressBar pr2;
    /**
     * This holds which player view, 1 or 2, the live player was bound to most recently. It is 0
     * until case 100, 101 or 106 sets it.
     */
    private int last;
    @InjectView(R.id.lesson_act_list)
    ListView lessonActList;

    public static List<EvaluateBean> evaluateBeans;

    public static SocketP2PCLient client;
    /**
     * This becomes true after the first stat response and stays true.
     */
    private boolean islogin;

    /**
     * These are chat numbers waiting to be fetched, read from the head by case 18.
     */
    public static List<Long> nums;
    private Dialog aldialog;
    private Dialog gdialog;
    private Dialog mdialog;
    private Dialog sdialog;
    private Dialog odialog;
    private Dialog ndialog;
    private Dialog tdialog;
    private Dialog qdialog;
    private Dialog msdialog;

    @InjectView(R.id.touping_red) View toupingRed;

    private MyHandler handler;
    String path;
    /**
     * This is the chat poll interval in ms while the lesson has no group.
     */
    public static long CHAT_TIME = 5000L;

    /**
     * Only the parity of this counter is used for blinking.
     */
    private int tpNum = 100000;
    private ActListAdapter adapter;
    private int zbNum;
    private IatApplication iApp;

    public static RtspDisplay rtspDisplay;

    private String chatPath;

    private class MyHandler extends Handler {
        private WeakReference<PersentLessonActivity> activityWeakReference;

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is gone are dropped.
            if (activityWeakReference.get() == null)
                return;
            switch (msg.what) {
            case 1:
                // The first act list creates the adapter, and later ones only replace its data.
                if (adapter == null) {
                    adapter = new ActListAdapter(PersentLessonActivity.this, iApp.getUserDataPath(), iApp, handler);
                    adapter.setActList((ArrayList) Lesson.current.getCurActs(iApp.getEachDBManager()));
                    lessonActList.setAdapter(adapter);
                } else {
                    adapter.setActList((ArrayList) Lesson.current.getCurActs(iApp.getEachDBManager()));
                }
                break;
            case 2:
                if (adapter != null) {
                    // The list is refreshed and then the pie is redrawn via 14, only once the
                    // adapter exists.
                    adapter.setActList((ArrayList) Lesson.current.getCurActs(iApp.getEachDBManager()));
                    handler.sendEmptyMessage(14);
                }
                break;
            case 3:
                // blink the screen-cast indicator while streaming
                tpNum--;
                // The cast indicator is touched only on Lollipop and later, matching where screen
                // streams are stopped elsewhere.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (tpNum % 2 == 0 && rtspDisplay.isStreaming()) {
                        toupingRed.setVisibility(View.VISIBLE);
                    } else {
                        toupingRed.setVisibility(View.GONE);
                    }
                }
                // This re-posts itself until case 5/25 clears the queue. The action bar is hidden
                // on every tick, so it stays hidden if something shows it again.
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
                    // Activity numbers and state are requested only when a socket client exists.
                    if (client != null) {
                        getMax(maxActNum);
                        getStat();
                    }
                    // islogin is false until the first stat response in case 8, so the first
                    // success reads as a login and later ones as a reconnection.
                    if (islogin) {
                        // A non-empty path not starting with "kzkt" is an external live stream,
                        // and it gets the longer toast with the live-specific text.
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
                    // With no Persent, or with connection mode 4, the t_type icon is shown.
                    if (Persent.current == null || Persent.current.getConMode() == 4) {
                        typeIv.setImageResource(R.drawable.t_type);
                    } else {
                        typeIv.setImageResource(R.drawable.p_type);
                    }
                    subjectName.setText(Course.current.getCourseName());
                    subjectteacher.setText(Course.current.getTeacherName());
                    // A sequence number of 0 or below is shown as lesson 1.
                    subjectlesson.setText(String.format(getString(R.string.lesson_num), (Lesson.current.getSeqNum() <= 0 ? 1 : Lesson.current.getSeqNum())));
                    if (Lesson.current.getScreenshots(iApp.getEachDBManager()).size() > 0) {
                        cutPicNum.setVisibility(View.VISIBLE);
                        cutPicNum.setText("" + Lesson.current.getScreenshots(iApp.getEachDBManager()).size());
                    } else {
                        cutPicNum.setVisibility(View.GONE);
                    }
                    if (Course.current.getIconData() != null && Course.current.getIconData().getDataId() > 0) {
                        // The icon file is <userDataPath>/<courseId>/<dataId>.<data>. It is
                        // decoded only if it is already on disk, otherwise the current icon stays.
                        File file = new File(iApp.getUserDataPath() + "/" + Course.current.getCourseId() + "/" + Course.current.getIconData().getDataId() + "." + Course.current.getIconData().getData());
                        if (file.exists()) {
                            subjectIcon.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                        }
                    }
                    // Group id 0 means no group. The label is only ever made visible here, never
                    // hidden.
                    if (Lesson.current.getGroupId() != 0) {
                        groupId.setVisibility(View.VISIBLE);
                        TextPaint tp = groupId.getPaint();
                        tp.setStrokeWidth(2.5f);
                        tp.setFakeBoldText(true);
                        groupId.setText("" + Lesson.current.getGroupId());
                    }
                    video.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With a "kzkt" path the right drawer opens. With another path the
                            // last used player view is shown again and playback restarts if idle.
                            // With no path the video screen opens, told whether screenshots are
                            // allowed.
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
                                    // 104 is queued before 105 so the spinner shows before
                                    // playback starts.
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
                            // The id is checked before the password, so only one error shows at a
                            // time.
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
                    // Back and outside touches cannot dismiss this dialog. The only ways out are
                    // logging in, or cancel, which leaves the lesson via case 5.
                    ndialog.setCancelable(false);
                    ndialog.setContentView(view);
                    ndialog.setCanceledOnTouchOutside(false);
                    Window dialogWindow = ndialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.gravity = Gravity.CENTER;
                    // The width is the screen width minus 300px.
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
            // Cases 5 and 25 end the session. The socket client is closed first so no further
            // server messages arrive while the rest is torn down.
            case 5:
            case 25:
                // disconnect the socket server
                if (client != null)
                    client.onDestory();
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
                // After destroy() the web view cannot be used again. This path always ends in
                // finish().
                zhiboWv.destroy();
                // The session statics are nulled here, so any screen still reading Persent, Course
                // or Lesson.current would see null. The finishActivity calls below close those
                // dependent screens.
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
                // Pending messages are cleared before finish() because cases 3, 17, 18 and 102
                // re-post themselves. Without this they would keep running against a finished
                // activity whose session statics are now null.
                handler.removeCallbacksAndMessages(null);
                finish();
                break;
            // The remind dialog is closed first so the quick dialog is not stacked over it. A
            // quick dialog already showing is kept and no new one is made.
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
            case 7: {
                // Only one group dialog exists at a time. A repeat message is dropped while one is
                // showing.
                if (gdialog != null && gdialog.isShowing()) {
                    return;
                }
                Bundle data = msg.getData();
                gdialog = DataModule.instance.group(data.getInt("id"));
                gdialog.show();
                break;
            }
            case 8: {
                // This is the stat response. When casting is no longer allowed, a running screen
                // stream is stopped along with its notification.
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
                    // For an external stream, the first response binds the player to view 1, and
                    // playback starts if the player is idle.
                    if (Utils.isNoEmpty(path) && !path.startsWith("kzkt")) {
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
                    // Only view 1 is hidden here.
                    if (Utils.isNoEmpty(path)) {
                        zhiboLayout1.setVisibility(View.GONE);
                        zhiboView1.setVisibility(View.GONE);
                    }
                    video.setVisibility(View.GONE);
                    AppManager.getAppManager().finishActivity(VideoActivity.class);
                }
                // A "kzkt" path always gets the kzkt login and a visible video button, whatever
                // the rtsp flag said.
                if (Utils.isNoEmpty(path) && path.startsWith("kzkt")) {
                    loginKzkt();
                    video.setVisibility(View.VISIBLE);
                }
                if (stat.getScreenshot()) {
                    cutPic.setVisibility(View.VISIBLE);
                } else {
                    cutPic.setVisibility(View.GONE);
                }
                // This makes a later arg1 == 2 in case 4 report a reconnection.
                islogin = true;
                break;
            }
            case 9:
                DataModule.instance.selectGroup(PersentLessonActivity.this, msg);
                break;
            case 10:
                DataModule.instance.groupStudentMark(PersentLessonActivity.this, msg);
                break;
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
            case 13:
                if (msg.obj == null) {
                    return;
                }
                ToastUtils.showShortToast((String) msg.obj);
                break;
            case 14:
                initPie();
                break;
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
            case 17:
                // Chat is fetched only inside a group, starting from the last number seen.
                // Otherwise the check repeats every CHAT_TIME ms.
                if (Lesson.current != null && Lesson.current.getGroupId() > 0) {
                    getMsgs(Lesson.current.getLastNum());
                } else {
                    sendEmptyMessageDelayed(17, CHAT_TIME);
                }
                break;
            case 18:
                // nums works as a queue whose head is fetched. While it is empty, the check
                // repeats every second.
                if (nums.size() > 0) {
                    getChat(nums.get(0));
                } else {
                    sendEmptyMessageDelayed(18, 1000L);
                }
                break;
            case 19: {
                // This is a pushed state change. Unlike case 8, a screenshot change is also
                // broadcast, as DataChangeEvent 20 when allowed and 21 when not.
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
                        // The player is re-bound to the view it used last. With last == 0, neither
                        // view is shown.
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
                        // Here 105 is queued before 104, so playback is requested before the
                        // spinner shows.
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
            case 23:
                evalList.setVisibility(View.VISIBLE);
                evalNum.setVisibility(View.VISIBLE);
                // The count shown is the size of the static evaluateBeans list.
                evalNum.setText("" + evaluateBeans.size());
                break;
            case 24:
                evalList.setVisibility(View.GONE);
                evalNum.setVisibility(View.GONE);
                break;
            case 100:
                // Binds the player to view 1 and records that in last, so later restarts reuse
                // this view.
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
            case 105:
                // Plays path as an RTMP live stream. Senders post 105 only after checking that
                // mLivePlayer is non-null.
                mLivePlayer.startPlay(path, TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
                break;
            case 106:
                // Case 106 moves the visible floating player over its placeholder, 70dp higher,
                // with a floor of 0. At density 2, 70dp is 140px: a placeholder at y=500 gives
                // setY(360), and one at y=100 gives setY(0). Layout 2 wins when both are visible.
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
}
