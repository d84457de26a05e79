package cn.cyronex.iat3.course;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import butterknife.InjectView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.ActGroup;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.DataModule;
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
import cn.cyronex.iat3.utils.AppManager;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import com.pedro.rtsp.utils.ConnectCheckerRtsp;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen for a lesson in progress. It listens to the lesson socket client for server pushes and
 * updates the stored lesson, acts, groups and dialogs.
 */
public class PersentLessonActivity extends BaseActivity implements View.OnClickListener, ConnCallBack, ConnectCheckerRtsp {

    @InjectView(R.id.group_id)
    TextView groupId;
    @InjectView(R.id.layout_top)
    DrawerLayout layoutTop;
    /**
     * Kept static so the same socket client is reachable outside this activity instance.
     */
    public static SocketP2PCLient client;
    private IatApplication iApp;
    private String id2;
    private String pwd2;
    private MyHandler handler;
    private LessonProto.LessonLoginRes loginRes;
    private View zhiboView1;
    private LinearLayout zhiboLayout1;
    public static List<EvaluateBean> evaluateBeans;

    private Dialog qdialog;
    private Dialog mdialog;
    private Dialog msdialog;

    private List<LessonProto.StudentMarkPb> accounts;
    private int index;
    String path;

    /**
     * Static folder for act files of the current course. It is set once the apply result is
     * accepted.
     */
    public static String lessonPath;
    private int svrMax = -1;  //服务端推送的最新act序号
    private File file1;

    /**
     * Called once the socket is connected. It registers one ProtoCallback per server push code on
     * the static client and then may log in. Handlers that touch views either post to the UI
     * thread or go through the handler message codes.
     */
    @Override
    public void onConSuccess() {
        if (client != null) {
            //组群作业撤销
            client.on(301003, new ProtoCallback(LessonProto.PushGroupChatQuash.class, new TPCallBack<LessonProto.PushGroupChatQuash>() {
                @Override
                public void onData(LessonProto.PushGroupChatQuash push, byte[] datas, File file) {
                    if (Lesson.current != null) {
                        // The recalled message is looked up on the first act of getCurActs, so at
                        // least one current act is expected here. get(0) on an empty list throws
                        // IndexOutOfBoundsException.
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
                @Override
                public void onData(LessonProto.PushAct push, byte[] datas, File file) {
                    // The whole act update runs on the UI thread because it ends by showing a
                    // toast and closing the drawer.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Act act = new Act(push.getAct(), Lesson.current.getLessonId(), Course.current.getCourseId(), iApp);
                            Act act1 = Lesson.current.getAct(iApp.getEachDBManager(), act.getActId());
                            // An act not yet stored is added. A known act is updated in place with
                            // the pushed data. In both cases a type 24012 act without a group
                            // number (<= 0) takes the lesson's group id, but only when the lesson
                            // already has one (> 0).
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
                            // svrMax is set before getActState so the state refresh sees the
                            // newest pushed sequence number.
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
                @Override
                public void onData(LessonProto.PushActClose push, byte[] datas, File file) {
                    // This runs on the socket callback thread. Only the GroupEvent post below is
                    // moved to the UI thread.
                    Act act = Lesson.current.getAct(iApp.getEachDBManager(), push.getActNum());
                    if (act != null) {
                        act.close(iApp, push.getScore(), iApp.getLastStuId(), lessonPath);
                        // Choice of message: a type 24001 act with score 0 gets the thank-you. An
                        // act with score > 0 shows the score it got. A non-24001 act that has got
                        // nothing yet shows the wait message. A non-24001 act with score 0 shows
                        // nothing.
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
                        // The answer is fetched only for acts whose status is not 1 and whose
                        // groupMode is 1. Image answers (mime type 2) go to a file; other answers
                        // are fetched with no file.
                        if (act.getStatus() != 1 && act.getGroupMode() == 1) {   //群控
                            if (act.getContent().getAnswer() != null && act.getContent().getAnswer().getMimeType() == 2) {
                                // The reply image name joins actId and contentId with no
                                // separator. For example, actId 12 and contentId 34 give
                                // "lessonPath/1234_reply.jpg". Any old file is deleted first so
                                // the download writes a fresh copy.
                                File file1 = new File(lessonPath + "/" + act.getActId() + act.getContent().getContentId() + "_reply.jpg");
                                if (file1.exists()) {
                                    file1.delete();
                                }
                                getActAnswer(act, file1, iApp);
                            } else if (act.getContent().getAnswer() != null) {
                                getActAnswer(act, null, iApp);
                            }
                        }
                        // For an ungrouped-work act that has a group number, only the contents
                        // listed for that group are kept before answers are fetched. Example: the
                        // matching ActGroup has nums "1,3", so only contents with seqNum 1 or 3
                        // remain. If no group matches, nums stays "" and "".split(",") gives one
                        // empty token, so no number is parsed and every content is removed.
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
                                // Tokens that do not parse as integers, such as an empty token or
                                // one with spaces, are logged and skipped rather than ending the
                                // handler.
                                try {
                                    nums1.add(Integer.parseInt(split[i]));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            for (int i = 0; i < contents.size(); i++) {
                                if (!nums1.contains(contents.get(i).getSeqNum())) {
                                    // Stepping i back after a removal keeps the element that
                                    // shifted into slot i from being skipped.
                                    contents.remove(i);
                                    i--;
                                }
                            }
                            getGroupWorkAnswer(act, contents, iApp, 0);  //获取答案
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Event 12 is posted only when the closed act is the one currently
                                // open. The act id is checked for null first.
                                if (Act.current != null && Act.current.getActId() != null && Act.current.getActId().equals(act.getActId())) {
                                    EventBus.getDefault().post(new GroupEvent(12));
                                }
                            }
                        });
                    }
                    // The act state is refreshed even when the closed act number is not found
                    // locally.
                    getActState();
                }

                @Override
                public void oError(int errorCode) {

                }
            }));
            //服务端传来分组
            client.on(301009, new ProtoCallback(LessonProto.PushGroup.class, new TPCallBack<LessonProto.PushGroup>() {
                @Override
                public void onData(LessonProto.PushGroup push, byte[] datas, File file) {
                    try {
                        // A group of 0 means no group yet. The group is replaced only when it is
                        // unset or differs from the pushed one. Handler message 7 then receives
                        // the new id under the key "id".
                        if (Lesson.current.getGroupId() == 0 || Lesson.current.getGroupId() != push.getGroupId()) {  //当前分组不一致才改变分组
                            Lesson.current.setGroup(push.getGroupId(), iApp.getEachDBManager());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    groupId.setVisibility(View.VISIBLE);
                                    // A stroke width of 2.5 together with fake bold makes the
                                    // group number text heavier.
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
                @Override
                public void onData(LessonProto.PushSelectGroup obj, byte[] data, File file) {
                    // The lesson's group is cleared to 0 before message 9 carries the push to the
                    // handler, so group selection starts from no group.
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
                @Override
                public void onData(LessonProto.PushMark obj, byte[] data, File file) {
                    Message message = new Message();
                    message.obj = obj;
                    // For type 1, the student list and the position 0 are kept in fields, and the
                    // answer of the first student is requested. An empty list does nothing.
                    if (obj.getType() == 1) {
                        accounts = obj.getStudnetsList();
                        if (accounts.size() > 0) {
                            index = 0;
                            getStudentAnswer(accounts.get(index).getStudentNo(), accounts.get(index).getTruename(), obj.getMax());
                        }
                    } else {
                        // A group list is used only while the lesson has a group (arg1 1).
                        // Otherwise a non-empty student list is used (arg1 2). With neither,
                        // message 11 is sent instead of 10.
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
                @Override
                public void onData(LessonProto.PushMarkClose obj, byte[] data, File file) {
                    // Any open mark dialogs are dismissed and GroupMarkActivity is finished, so
                    // the marking screens close together.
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
                @Override
                public void onData(LessonProto.PushQuickClose obj, byte[] data, File file) {
                    if (qdialog != null) {
                        qdialog.dismiss();
                        // Clearing the field marks that no quick-question dialog is open any more.
                        qdialog = null;
                    }
                }

                @Override
                public void oError(int errorCode) {

                }
            }));
            //二次签到
            client.on(301027, new ProtoCallback(LessonProto.PushSecondSignin.class, new TPCallBack<LessonProto.PushSecondSignin>() {
                @Override
                public void onData(LessonProto.PushSecondSignin obj, byte[] data, File file) {
                    // This gives two lines, course name then teacher name, with "" for any missing
                    // part. The result is never null, so the bundle always holds "error".
                    String error = String.format("%s\n%s", Persent.current != null && Persent.current.getCourseName() != null ? Persent.current.getCourseName() : "", Persent.current != null && Persent.current.getTeacherName() != null ? Persent.current.getTeacherName() : "");
                    Message message = new Message();
                    message.what = 4;
                    // Message 4 with arg1 6 carries the stored student id and password under the
                    // keys "id" and "pwd".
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
                @Override
                public void onData(LessonProto.PushActCorrect push, byte[] datas, File file) {
                    Message message = new Message();
                    message.what = 21;
                    // arg1 tells the handler which act had its answer corrected.
                    message.arg1 = push.getActNum();   //批改了某act的答案
                    handler.sendMessage(message);
                }

                @Override
                public void oError(int errorCode) {

                }
            }));
            //开启延长答题
            client.on(302075, new ProtoCallback(LessonProto.PushActExtendReply.class, new TPCallBack<LessonProto.PushActExtendReply>() {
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
                @Override
                public void onData(LessonProto.PushCloseActExtendReply push, byte[] datas, File file) {
                    Act act = Lesson.current.getAct(iApp.getEachDBManager(), push.getActNum());
                    if (act != null) {
                        act.setExtendReply(false);
                        // When extended answering closes, answers are refreshed the same way as
                        // when an act closes: an image answer replaces the old reply file, and
                        // group work is narrowed to the group's contents.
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
                @Override
                public void onData(LessonProto.PushApplyResult push, byte[] datas, File file) {
                    // Only applyResult 1 logs in with the kept loginRes, id2 and pwd2. Any other
                    // value shows the refusal and sends message 5.
                    if (push.getApplyResult() == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    DataModule.instance.lessonLogin(loginRes, id2, pwd2, 1, "");
                                    Persent.current.setPcVersionCode(loginRes.getVersionCode());
                                    if (loginRes.getVideosCount() > 0) {
                                        // Only the first video named "live" sets path. If there is
                                        // no such video, path keeps its earlier value.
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
                                    // The live views are shown only for a non-empty path that does
                                    // not start with "kzkt".
                                    if (Utils.isNoEmpty(path) && !path.startsWith("kzkt")) {
                                        zhiboView1.setVisibility(View.VISIBLE);
                                        zhiboLayout1.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // lessonPath is set outside the try, so it is created even when
                                // the login step throws. The other act handlers build file paths
                                // from it.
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
                @Override
                public void onData(LessonProto.PushEvaluatePlan push, byte[] data, File file) {
                    EvaluateBean evaluateBean = null;
                    CommunalProto.EvalPlanPb planPb = push.getEvalPlanPb();
                    // A stored plan is matched on plan, course and person ids and reused.
                    // Otherwise the plan is built from the push. The cursor is closed before the
                    // result is used.
                    Cursor cursor = iApp.getEachDBManager().rawQuery("eval_plan", null, "plan_id = ? and course_id = ? and person_id = ?", new String[]{planPb.getPlanId() + "", planPb.getCourseId() + "", planPb.getPersonId() + ""}, null, null);
                    if (cursor.moveToNext()) {
                        evaluateBean = new EvaluateBean(cursor, iApp.getEachDBManager());
                    } else {
                        evaluateBean = new EvaluateBean(planPb, iApp, 0);
                    }
                    cursor.close();
                    // A plan is saved and added only when evaluateBeans does not already contain
                    // it. Message 23 is still sent for a repeated push as long as the list is
                    // non-empty.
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
            // Login runs only while no handler is registered for 302028 in
            // SocketP2PCLient.emitEvents. When one is already registered, this connection does not
            // log in again.
            if (!SocketP2PCLient.emitEvents.containsKey(302028)) {  //触发登录事件未注册时登录
                login(iApp.getLastStuId(), iApp.getLastStuPwd());
            }
        }

    }

}
