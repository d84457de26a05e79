package cn.cyronex.iat3.course;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import butterknife.InjectView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.DataModule;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.course.callback.ConnCallBack;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.TPCallBack;
import cn.cyronex.iat3.course.utils.SocketP2PCLient;
import cn.cyronex.iat3.course.view.HeartLayout;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.utils.AppManager;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import cn.cyronex.sdk.ClearEditText;
import com.pedro.rtplibrary.rtsp.RtspDisplay;
import com.pedro.rtsp.utils.ConnectCheckerRtsp;
import java.io.File;

import permison.PermissonUtil;
import permison.listener.PermissionListener;

public class PersentLessonActivity extends BaseActivity implements OnClickListener,
        ConnCallBack, ConnectCheckerRtsp {

    private IatApplication iApp;
    private MyHandler handler;
    private boolean islogin;

    private String id2;
    private String pwd2;
    private Dialog ldialog;
    private Dialog edialog;
    private String imei;
    /**
     * Static, so every instance of this activity shares one socket client. The same applies to
     * rtspDisplay.
     */
    public static SocketP2PCLient client;
    private LessonProto.LessonLoginRes loginRes;
    String path;
    public static RtspDisplay rtspDisplay;
    @InjectView(R.id.layout_top)
    DrawerLayout layoutTop;
    @InjectView(R.id.heart_layout)
    HeartLayout heartLayout;
    @InjectView(R.id.lesson_handup)
    Button lessonHandup;
    @InjectView(R.id.lesson_question)
    ClearEditText lessonQuestion;
    private CountDownTimer switchTimer;
    private LinearLayout zhiboLayout1;
    private View zhiboView1;
    private boolean isSyncEval;
    private boolean isSyncExend;
    /**
     * Highest activity number reported by the server; -1 means no reply has arrived yet.
     */
    private int svrMax = -1;
    /**
     * Static, so the 3-second screenshot limit holds across instances of this activity. Starting
     * at 0, the first click always passes.
     */
    public static long lastCutScreen;

    /**
     * Folder for activity files of the current course: user data path / course id / actFile.
     */
    public static String lessonPath;

    /**
     * Message 4 reports login results through arg1: 3 is a bad account while a center IP is set, 5
     * is a bad account with no center IP, 4 is an empty password, 2 is success, and 1 or 6 means
     * sign-in is still needed.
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

                // A password is required only when a center IP is set; without one, an empty
                // password is still sent to the server.
                if (pwd == null || TextUtils.isEmpty(pwd)) {
                    msg.arg1 = 4;
                    handler.sendMessage(msg);
                } else {
                    // The loading dialog opens on the UI thread and is skipped once a login has
                    // already succeeded.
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
     * Sends login request 302027 with the device id and app version. The response and error
     * handling decide which message-4 code the handler receives.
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
                                // A positive signin value means the student has not signed in yet.
                                // The value 1 maps to code 6 and any other positive value to code
                                // 1. The bundle passes id and password back so the handler can
                                // continue with sign().
                                if (loginRes.getSignin() > 0) {// 该学生还没有签到
                                    int number = 1;
                                    if (loginRes.getSignin() == 1) {
                                        number = 6;
                                    }
                                    // Shown text is the subject and teacher on two lines.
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

                                        if (loginRes.getVideosCount() > 0) {
                                            // Only the first video named "live" is used. If none
                                            // matches, path keeps any value set by an earlier
                                            // login.
                                            for (int i = 0; i < loginRes.getVideosCount(); i++) {
                                                LessonProto.VideoPb videoPb = loginRes.getVideos(i);
                                                if (Utils.isNoEmpty(videoPb.getName())
                                                        && videoPb.getName().equals("live")) { //直播
                                                    path = videoPb.getBigPath();
                                                    break;
                                                }
                                            }
                                        }

                                        // A path starting with "kzkt" keeps the live-view controls
                                        // hidden.
                                        if (Utils.isNoEmpty(path) && !path.startsWith("kzkt")) {//路径不为空，且不为空直播类型
                                            zhiboView1.setVisibility(View.VISIBLE);
                                            zhiboLayout1.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // This runs even if lessonLogin threw above, so Course.current
                                    // must be set for the folder path to be built.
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

                    @Override
                    public void oError(final int code) {
                        // Only dismissing the dialog is posted to the UI thread; the toasts and
                        // messages below run on the callback's thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ldialog != null) {
                                    ldialog.dismiss();
                                }
                            }
                        });

                        // Code 10001 is a wrong id or password. With no center IP, isAdd == 2 also
                        // counts as being in class here.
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
     * Sign-in request 302029 carries the student's real name along with the login fields.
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


                        // A signin value of 0 means sign-in succeeded. If already logged in, only
                        // a toast is shown; otherwise this repeats the post-login setup from
                        // loginS. Its bundle has no "error" key.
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
     * Fetches missing activities one at a time: each pass asks for dbMax + 1 and relies on the
     * store growing by exactly one before the next pass. When the local count is above svrMax,
     * nothing is requested after refreshActList(0).
     */
    private void getActState() {//只能是+1的递增
        refreshActList(0);
        int dbMax = Lesson.current.getMaxActNum(iApp.getEachDBManager());
        // svrMax stays -1 until getMax gets a reply, so before that no local count can be lower
        // and nothing is fetched.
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

    public void hite(String msg) {
        ToastUtils.showShortToast(msg);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.group_id:
                // Message 9 passes the group-selection reply to the handler.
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
                // The exit dialog is built once and reused. It is inflated with the activity
                // AppManager reports as current.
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
                            // Message 5 is the exit path; it is sent only after the dialog is
                            // closed.
                            handler.sendEmptyMessage(5);
                        }
                    });
                    edialog.setCancelable(false);
                    edialog.setContentView(view1);
                    edialog.setCanceledOnTouchOutside(false);
                    android.view.WindowManager.LayoutParams params = edialog
                            .getWindow().getAttributes();
                    params.gravity = Gravity.CENTER;
                    // The width leaves 300 pixels of margin in total, out of the screen width.
                    params.width = iApp.getScreenWidth() - 300;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    edialog.getWindow().setAttributes(params);
                }
                this.edialog.show();
                break;
            case R.id.screen_opt:
                // Screen streaming through RtspDisplay is not offered below API 21.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    this.hite(getString(R.string.no_support_rtsp));
                    return;
                }
                // Audio permission is needed before streaming. Both branches toggle the stream the
                // same way: if it is stopped, the PC's resolution is requested first (getScreenWH,
                // message 20); if it is running, the stream and its notification are stopped.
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
            case R.id.cut_pic:
                long lastTime = System.currentTimeMillis();
                // Screenshots are limited to one per 3000 ms; e.g. a click 2500 ms after the last
                // capture only shows a toast.
                if (lastTime - lastCutScreen > 3000) {
                    lastCutScreen = lastTime;
                    getScreenshot();
                } else {
                    ToastUtils.showShortToast(getString(R.string.cut_screen_fast));
                }
                break;
            case R.id.cut_pic_num:
                Intent intent = new Intent(PersentLessonActivity.this, PictureNoteActivity.class);
                startActivity(intent);
                break;
            case R.id.lesson_switch:
                // Cancelling first keeps at most one countdown running. It restarts only when
                // switching to the hand-up button.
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
            case R.id.lesson_handup:
                client.emit(302041, null, null, new ProtoCallback<LessonProto.AskRes>(
                        LessonProto.AskRes.class, new TPCallBack<LessonProto.AskRes>() {
                    @Override
                    public void onData(LessonProto.AskRes data, byte[] rowData, File file) {
                        hite(getString(R.string.send_succ));
                    }

                    @Override
                    public void oError(int code) {
                        // -2 means questions are being sent too often.
                        if (code == -2) {// 提问太频繁
                            ToastUtils.showShortToast(getString(R.string.ques_frequently));
                        } else {// 其他问题
                            ToastUtils.showShortToast(getString(R.string.ques_fail));
                        }
                    }
                }));
                // The view switches back to the question field right after the request is sent,
                // before the server replies.
                if (switchTimer != null) {
                    switchTimer.cancel();
                }
                lessonQuestion.setVisibility(View.VISIBLE);
                lessonHandup.setVisibility(View.GONE);
                break;
            case R.id.heart_btn:
                // Five likes is the cap. Message 15 with arg1 0 disables the like button, which
                // also happens on any error.
                if (Lesson.current.getHeartCnt() < 5) {
                    client.emit(302045, null, null, new ProtoCallback<LessonProto.EvaluateRes>(
                            LessonProto.EvaluateRes.class, new TPCallBack<LessonProto.EvaluateRes>() {
                        @Override
                        public void onData(LessonProto.EvaluateRes data, byte[] rowData, File file) {
                            Message msg = new Message();
                            msg.what = 15;
                            // The server's count replaces the local one, so repeated clicks cannot
                            // push the local value past what the server accepted.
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
                    // The animation plays right after sending, without waiting for the server's
                    // reply.
                    heartLayout.addFavor();
                }
                break;
            default:
                break;
        }
    }

    private void getScreenWH() {
        LessonProto.ScreenResolutionReq req = LessonProto.ScreenResolutionReq.newBuilder().build();
        client.emit(302051, req.toByteArray(), null,
                new ProtoCallback<LessonProto.ScreenResolutionRes>(
                        LessonProto.ScreenResolutionRes.class,
                        new TPCallBack<LessonProto.ScreenResolutionRes>() {
                            @Override
                            public void onData(LessonProto.ScreenResolutionRes screenResolutionRes, byte[] rowData, File file) {
                                // Only a reply with code 0 reaches the handler; other replies are
                                // dropped.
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
     * Decides where activity syncing resumes by comparing the server's highest activity number
     * with the local one. If the server is ahead, it re-requests the last stored activity
     * (dbMax2), or activity 1 when nothing is stored; e.g. local 3, server 7 requests 3, and local
     * 0, server 4 requests 1. If they are equal and non-zero, it re-requests that same activity.
     * Otherwise (server behind, or both 0) it deletes the current lesson's stored activities and
     * re-runs getActState.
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
                            // Message 16 carries the activity number to fetch in arg1, and
                            // getActState later advances it by one.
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
                                // Both at 0 falls through to the delete branch, so an empty lesson
                                // still reaches getActState and refreshActList(1).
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
     * Message 8 passes the lesson status reply to the handler as msg.obj.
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
}
