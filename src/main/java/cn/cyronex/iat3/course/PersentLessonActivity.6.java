package cn.cyronex.iat3.course;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.ClazzMsg;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.course.bean.GroupEvent;
import cn.cyronex.iat3.course.callback.ConnCallBack;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.TPCallBack;
import cn.cyronex.iat3.course.utils.SocketP2PCLient;
import cn.cyronex.iat3.own.bean.EvaluateBean;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.utils.StreamService;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import com.pedro.rtplibrary.rtsp.RtspDisplay;
import com.pedro.rtsp.utils.ConnectCheckerRtsp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PersentLessonActivity extends BaseActivity implements View.OnClickListener, ConnCallBack, ConnectCheckerRtsp {
    public static long CHAT_TIME = 5 * 1000;
    public static List<Long> nums;
    public static String lessonPath;
    public static SocketP2PCLient client;
    public static List<EvaluateBean> evaluateBeans;
    private Dialog msdialog;
    private MyHandler handler;
    private File file1;
    private IatApplication iApp;
    private String chatPath, rtspUrl;
    private List<LessonProto.StudentMarkPb> accounts;
    private int svrMax = -1, index;
    private boolean isSyncExend, isSync, isSyncEval;
    public static RtspDisplay rtspDisplay;

    /**
     * Resolves name inside folder and throws IOException if the canonical result escapes it, for
     * example through "../" segments. The separator is appended so that a folder "/data/lesson"
     * does not accept "/data/lesson2/x". The returned File keeps the non-canonical path.
     */
    private static File resolveInFolder(String folder, String name) throws IOException {
        File file = new File(folder + "/" + name);
        String basePath = new File(String.valueOf(folder)).getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath))
            throw new IOException("File name not within folder: " + name);
        return file;
    }

    /**
     * Fetches group-work answers one content at a time: each reply triggers the request for index
     * + 1, and the chain ends once index reaches contents.size(). An error reply ends the chain,
     * because oError does nothing.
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
                        try {
                            // Answers with mime type 1 get no local file. Other answers go to a
                            // file whose name depends on mime type and storage type.
                            if (content.getAnswer().getMimeType() != 1) {
                                if (content.getAnswer().getMimeType() == 2) {
                                    file1 = new File(lessonPath + "/" + act.getActId() + content.getContentId() + "_reply.jpg");
                                } else if (content.getAnswer().getMimeType() == 6 && content.getAnswer().getStorageType() == 25000) {
                                    file1 = new File(lessonPath + "/" + act.getActId() + content.getContentId() + "_reply.h5");
                                } else {
                                    file1 = resolveInFolder(lessonPath, content.getAnswer().getDataId() + "." + content.getAnswer().getData());
                                }
                                InputStream inputStream = null;
                                if (file != null) {
                                    inputStream = new FileInputStream(file);
                                } else if (bs != null && bs.length > 0) {
                                    inputStream = new ByteArrayInputStream(bs);
                                }
                                // Received bytes are written to disk only when the connection mode
                                // is 4 or either side reports a version code below 4. Otherwise
                                // the answer data is kept as set above.
                                if (Persent.current != null && (bs != null || file != null) &&
                                        (Persent.current.getConMode() == 4 || iApp.getCenterVersionCode() < 4 ||
                                                Persent.current.getPcVersionCode() < 4))
                                    Utils.cutFile(inputStream,  t.getDs().getFileLen(), file1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Only the act currently on screen is told to refresh.
                    if (Act.current != null && Act.current.getActId() == act.getActId())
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
     * Requests the reference answer (type 3) for one act and stores it on the act's content before
     * any file work.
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
                    // Any stale local copy is removed even when no new bytes arrive, so an
                    // outdated file is not left beside the new record.
                    if (t.getDs().getMimeType() != CommunalProto.MimeType2.MT_TEXT && t.getDs().getStorageType() == CommunalProto.StorageType.LOCAL_FILE) {
                        try {
                            File file1 = resolveInFolder(lessonPath, act.getContent().getCorrect().getDataId() + "." + act.getContent().getCorrect().getData());
                            if (file1.exists())
                                file1.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Uses the same storage condition as the group-work answers: connection mode
                    // 4, or a version code below 4 on either side.
                    if (Persent.current != null && (bs != null || file != null) && (Persent.current.getConMode() == 4 || iApp.getCenterVersionCode() < 4 ||
                            Persent.current.getPcVersionCode() < 4)) {
                        try {
                            if (t.getDs().getMimeType() != CommunalProto.MimeType2.MT_TEXT && t.getDs().getStorageType() == CommunalProto.StorageType.LOCAL_FILE) {
                                File file1 = resolveInFolder(lessonPath, act.getContent().getCorrect().getDataId() + "." + act.getContent().getCorrect().getData());
                                if (file1.exists())
                                    file1.delete();
                                InputStream inputStream = null;
                                if (file != null) {
                                    inputStream = new FileInputStream(file);
                                } else if (bs != null && bs.length > 0) {
                                    inputStream = new ByteArrayInputStream(bs);
                                }
                                Utils.cutFile(inputStream, t.getDs().getFileLen(), file1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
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
     * Requests one student's answer for the act numbered svrMax. markAnswer always runs on the UI
     * thread, because this callback is not assumed to be on it.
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
                try {
                    File cFile = null;
                    String path = "";
                    if (Persent.current != null && (bs != null || file != null)) {
                        // With this condition, the answer is marked with a null file and an empty
                        // path.
                        if ((Persent.current.getConMode() != 4 && iApp.getCenterVersionCode() >= 4 && Persent.current.getPcVersionCode() >= 4) ||
                                t.getDs().getMimeType() == CommunalProto.MimeType2.MT_TEXT) {
                            // nothing to store locally
                        } else {
                            // The file name comes from iApp.getLastLocalDataId(), not from the
                            // answer's own id. Any existing file with that name is replaced.
                            cFile = resolveInFolder(lessonPath, iApp.getLastLocalDataId() + "." + t.getDs().getData());
                            path = cFile.getPath();
                            if (cFile.exists())
                                cFile.delete();
                            InputStream inputStream = null;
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
                        // When no bytes came with the reply, a non-text answer with a positive id
                        // is downloaded by downFile. Everything else is marked at once with null
                        // file and path.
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
                }
            }

            @Override
            public void oError(int err) {

            }
        }));
    }

    /**
     * Polls group chat from message number start. The request field is an int, so start must stay
     * within int range.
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
                                    // Duplicates are skipped using the act's stored messages. Only
                                    // new non-text messages have their numbers queued in nums, and
                                    // getChat later fetches their content.
                                    if (!act.getMsgs(iApp.getEachDBManager()).contains(msg)) {
                                        act.addMsg(msg, iApp.getEachDBManager());
                                        if (msg.getData().getMimeType() != 1) {
                                            nums.add(msg.getNum());
                                        }
                                    }
                                }
                                // The last chat of the batch sets the lesson's last number even
                                // when its act is unknown locally, so the next poll does not fetch
                                // it again.
                                if (i == t.getChatsCount() - 1)
                                    Lesson.current.setLastNum(chatPb.getNum(), iApp.getEachDBManager());
                            }
                            EventBus.getDefault().post(new GroupEvent(0));
                        }
                        // Both success and error schedule message 17 again after CHAT_TIME (5000
                        // ms), so polling keeps going. isSync is set only after a successful
                        // reply.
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

    private void getExtendActs() {
        LessonProto.GetExtendReplyActsReq req = LessonProto.GetExtendReplyActsReq.newBuilder().build();
        client.emit(302079, req.toByteArray(), null, new ProtoCallback(LessonProto.GetExtendReplyActsRes.class, new TPCallBack<LessonProto.GetExtendReplyActsRes>() {
            @Override
            public void onData(LessonProto.GetExtendReplyActsRes t, byte[] bs, File file) {
                // Act numbers unknown locally are ignored.
                if (t.getActNumsCount() > 0) {
                    for (int i = 0; i < t.getActNumsCount(); i++) {
                        Act act = Lesson.current.getAct(iApp.getEachDBManager(), t.getActNums(i));
                        if (act != null)
                            act.setExtendReply(true);
                    }
                }
                // Set only on a successful reply. An error leaves the flag false.
                isSyncExend = true;
            }

            @Override
            public void oError(int err) {

            }
        }));
    }

    private void getEvals() {
        LessonProto.GetEvalPlansReq req = LessonProto.GetEvalPlansReq.newBuilder().build();
        client.emit(302105, req.toByteArray(), null, new ProtoCallback(LessonProto.GetEvalPlansRes.class, new TPCallBack<LessonProto.GetEvalPlansRes>() {
            @Override
            public void onData(LessonProto.GetEvalPlansRes t, byte[] bs, File file) {
                if (t.getEvalPlansCount() > 0) {
                    for (int i = 0; i < t.getEvalPlansCount(); i++) {
                        CommunalProto.EvalPlanPb evalPlan = t.getEvalPlans(i);
                        // An existing row matching plan, course and person is reused. Otherwise a
                        // new bean is built from the server plan. The cursor is closed before the
                        // bean is saved.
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
                    // Message 23 is sent whenever the list is non-empty after the batch, even if
                    // nothing new was added.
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
     * Fetches one queued chat message. The reply always drops the head of nums, which assumes
     * msgNum was nums.get(0).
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
                    // A message missing from the local store is inserted before its file is
                    // handled.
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
                        // Without bytes in the reply, non-text data with a positive id is
                        // downloaded into chatPath.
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
                nums.remove(0);
                handler.sendEmptyMessage(18);
            }

            @Override
            public void oError(int err) {
                // On error the head of nums stays in place and message 18 retries it after 500 ms.
                handler.sendEmptyMessageDelayed(18, 500);
            }
        }));
    }

    /**
     * Sends one score per request. On success the dialog closes and the next student in accounts
     * is requested, until index reaches accounts.size().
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

            // A failure does not advance index, so the marking sequence stops at this student.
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Continues only for request codes 179 or 180, with result -1 (Activity.RESULT_OK) and
        // non-null data.
        if (data == null ||
                (requestCode != 179 &&
                        requestCode != 180) ||
                resultCode != -1) {
            ToastUtils.showShortToast(getString(R.string.no_permissions));
            return;
        }
        // Screen capture through MediaProjection needs API 21 or later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Audio must be prepared before video. The video runs at 25 fps and 1024 * 1024 =
        // 1,048,576 bit/s, with rotation 0 and density 320.
        if (!rtspDisplay.prepareAudio() || !rtspDisplay.prepareVideo(iApp.getStreamWidth(), iApp.getStreamHight(), 25, 1024 * 1024, 0, 320)) {
            ToastUtils.showShortToast(getString(R.string.device_no_surr));
            return;
        }
        // The projection result must be handed over before the stream starts. Request 180 stops
        // after this step and does not start streaming here.
        rtspDisplay.setIntentResult(resultCode, data);
        if (requestCode == 179) {
            // From Android 10 on, screen capture must run in a foreground service, so the
            // projection result and URL are passed to StreamService.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
