package cn.cyronex.iat3.course;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.InjectView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.ActGroup;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.DataResource;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.course.bean.GroupEvent;
import cn.cyronex.iat3.course.callback.ConnCallBack;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.TPCallBack;
import cn.cyronex.iat3.course.utils.SocketP2PCLient;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import com.pedro.rtsp.utils.ConnectCheckerRtsp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lesson screen for a connected presentation. It requests screenshots, acts and answers through
 * the shared client and writes the received files under lessonPath. Some multiple-choice scoring
 * is also done locally.
 */
public class PersentLessonActivity extends BaseActivity implements View.OnClickListener, ConnCallBack, ConnectCheckerRtsp {
    private IatApplication iApp;
    public static String lessonPath;
    private File file1;
    @InjectView(R.id.cut_pic_iv)
    ImageView cutPicIv;
    @InjectView(R.id.cut_pic_num)
    TextView cutPicNum;
    public static SocketP2PCLient client;
    private MyHandler handler;
    private int type = 1;

    /**
     * Requests a screenshot. On reply it saves the image when the payload is delivered inline and
     * shows the new count and a fading thumbnail.
     */
    private void getScreenshot() {
        LessonProto.GetScreenshotReq.Builder builder = LessonProto.GetScreenshotReq.newBuilder();
        LessonProto.GetScreenshotReq getScreenshotReq = builder.build();
        client.emit(302067, getScreenshotReq.toByteArray(), null, new ProtoCallback(LessonProto.GetScreenshotRes.class,new TPCallBack<LessonProto.GetScreenshotRes>() {
            @Override
            public void onData(LessonProto.GetScreenshotRes data, byte[] buf, File tmp) {
                ToastUtils.showShortToast(getString(R.string.shot_succ));
                DataResource dataResource1 = new DataResource();
                // The server's id is used only with a current Persent and a positive id. Otherwise
                // a local id from the application is taken.
                if (Persent.current != null && data.getDataId() > 0) {
                    dataResource1.setDataId(data.getDataId());
                } else {
                    dataResource1.setDataId(iApp.getLastLocalDataId());
                }
                dataResource1.setData("jpg");
                dataResource1.setMimeType(2);
                dataResource1.setStorageType(25000);
                if (Persent.current != null && (buf != null || tmp != null)) {
                    // The payload is written locally only when the connection mode is 4 or either
                    // version code is below 4. If a payload is present and neither holds, this
                    // branch stores nothing and does not add the screenshot.
                    if (Persent.current.getConMode()==4 || Persent.current.getPcVersionCode()<4 || iApp.getCenterVersionCode()<4){
                        File secFile = null;
                        try {
                            InputStream inputStream = null;
                            if (tmp != null) {
                                inputStream = new FileInputStream(tmp);
                            } else if (buf != null && buf.length > 0) {
                                inputStream = new ByteArrayInputStream(buf);
                            }
                            if (inputStream != null) {
                                // The name is built from the data id and the extension kept in
                                // data, so id 57 gives lessonPath/57.jpg.
                                secFile = new File(lessonPath + "/" + dataResource1.getDataId() + "." + dataResource1.getData());
                                // The length passed is what available() reports before any byte is
                                // read.
                                Utils.cutFile(inputStream, inputStream.available(), secFile);
                            }
                            Utils.deleteDir(tmp);
                            Lesson.current.addScreenshot(dataResource1, iApp.getEachDBManager());
                            // The anonymous Runnable can only capture an effectively final
                            // variable, so secFile is copied first.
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
                                        // setFillAfter keeps the view fully transparent once the
                                        // 3-second fade ends.
                                        Animation animation = new AlphaAnimation(1.0f, 0.0f);//第一个参数是开始的值，第二个参数是结束的值 这个就是透明度从1变0 也就是完全透明
                                        animation.setFillAfter(true);
                                        animation.setDuration(3000);
                                        cutPicIv.startAnimation(animation);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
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
     * Fetches one act by id. The reply is handled on the UI thread, where a new act is inserted or
     * an existing one is refreshed. getActState runs afterwards in both the success and the error
     * path.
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
                            // A type 24012 act with no group number takes the lesson's group id,
                            // but only when that id is positive.
                            if (act.getContent().getType() == 24012 && act.getGroupNum() <= 0 && Lesson.current.getGroupId() > 0) {
                                act.setGroupNum(Lesson.current.getGroupId(), iApp.getEachDBManager());
                            }
                            Lesson.current.addAct(act, iApp.getEachDBManager());
                            Course.current.addAct(iApp.getEachDBManager(), act, false, true);
                            // The down flag is held true only while doFile runs on the inline
                            // payload.
                            act.getContent().setDown(true);
                            if (Persent.current != null && (buf != null || tmp != null)) {
                                if (Persent.current.getConMode() == 4 || iApp.getCenterVersionCode() < 4 || Persent.current.getPcVersionCode() < 4) {
                                    doFile(act.getContent(), buf, tmp);
                                }
                            }

                            act.getContent().setDown(false);

                            if (act.getStatus() != 1) {
                                if (act.getContent().getAnswer() != null && act.getContent().getAnswer().getMimeType() == 2) {
                                    // Act id and content id are joined with no separator, so act
                                    // 12 with content 34 gives "1234_reply.jpg".
                                    File file = new File(lessonPath + "/" + act.getActId() + act.getContent().getContentId() + "_reply.jpg");
                                    if (file.exists()) {
                                        // Any existing reply image is removed before the answer is
                                        // fetched again.
                                        file.delete();
                                    }
                                    getActAnswer(act, file, iApp);
                                } else if (act.getContent().getAnswer() != null) {
                                    //作答
                                    getActAnswer(act, null, iApp);
                                }
                            }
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
                                // An empty or missing group string splits to a single empty entry,
                                // which fails to parse and is dropped. That leaves numList empty,
                                // so the loop below removes every content. Entries with spaces,
                                // such as " 3", are dropped the same way.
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
                                    // Keep only contents whose seqNum is listed in the group's
                                    // nums. For example, nums "1,3" keeps seqNum 1 and 3. j--
                                    // undoes the increment so the item shifted into index j after
                                    // a remove is still checked.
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
                            if ((act.getStatus() != 1 && act.getContent().getType() == 24003) || act.getContent().getType() == 24012) {
                                // Status is recomputed first. Local scoring below runs only when
                                // the new status is 4.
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
                                        // Local scoring applies only to type 24001 contents whose
                                        // answer and correct strings are both non-empty and at
                                        // least optionNum characters long. Only the first
                                        // optionNum characters are compared, and later characters
                                        // are ignored.
                                        if (content.getType() == 24001 && content.getAnswer() != null && content.getCorrect() != null && Utils.isNoEmpty(content.getAnswer().getData())
                                                && Utils.isNoEmpty(content.getCorrect().getData()) && content.getAnswer().getData().length() >= content.getOptionNum() && content.getCorrect().getData().length() >= content.getOptionNum()) {
                                            boolean isSame = true;
                                            for (int o = 0; o < content.getOptionNum(); o++) {
                                                if (content.getAnswer().getData().charAt(o) != content.getCorrect().getData().charAt(o)) {
                                                    isSame = false;
                                                    break;
                                                }
                                            }
                                            // All-or-nothing scoring. With optionNum 4, answer
                                            // "0100" against correct "0100xx" gets the full score.
                                            // Answer "0110" gets 0.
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
                            // The stored act is refreshed with the received data before the checks
                            // below read its fields.
                            oldAct.update(iApp, act, lessonPath);
                            if (oldAct.getContent().getType() == 24012 && oldAct.getGroupNum() <= 0 && Lesson.current.getGroupId() > 0) {
                                oldAct.setGroupNum(Lesson.current.getGroupId(), iApp.getEachDBManager());
                            }
                            if (oldAct.getStatus() != 1) {
                                // Unlike a new act, the reply-image path here also requires a
                                // positive group number. Otherwise the answer is fetched with no
                                // target file.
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
                            // Type and status come from the stored act, while the correct-answer
                            // test reads the freshly received act.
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
                        // Runs after both the insert and the update path.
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
     * Fetches the answer for an act by its sequence number. The target file is kept in the field
     * file1, which every call overwrites. The callback writes to file1, not to f.
     */
    private void getActAnswer(final Act act, File f, final IatApplication iApp) {
        file1 = f;
        LessonProto.GetAnswerReq.Builder builder = LessonProto.GetAnswerReq.newBuilder();
        builder.setNum(act.getSeqNum());
        LessonProto.GetAnswerReq getAnswerReq = builder.build();
        client.emit(302065, getAnswerReq.toByteArray(), null, new ProtoCallback(LessonProto.GetAnswerRes.class,new TPCallBack<LessonProto.GetAnswerRes>() {
            @Override
            public void onData(LessonProto.GetAnswerRes data, byte[] buf, File tmp) {
                if (data.hasAnswer()) {
                    CommunalProto.AnswerPb answerPb = data.getAnswer();
                        // A type 24001 answer only closes the content with its score and stores
                        // the answer text.
                        if (act.getContent().getType() == 24001) {
                            act.getContent().close(iApp.getEachDBManager(), answerPb.getScore(), act.getActId(), null);
                            act.setAnswer(iApp, answerPb.getAnswerData().getData());
                        } else if (act.getContent().getType() == 24002) {
                            act.getContent().close(iApp.getEachDBManager(), answerPb.getScore(), act.getActId(), null);
                            act.setAnswer(iApp, answerPb.getAnswerData().getData());
                            try {
                                // Mime type 1 is kept as text only. Other mime types are written
                                // to a file.
                                if (act.getContent().getAnswer().getMimeType() != 1) {
                                    // Mime 6 with storage 25000 gets an .h5 name built from act
                                    // and content ids. Otherwise, when no file was passed, the
                                    // name comes from the answer's data id and extension, so id 88
                                    // with "png" gives 88.png.
                                    if (act.getContent().getAnswer().getMimeType() == 6 && act.getContent().getAnswer().getStorageType() == 25000) {
                                        file1 = new File(lessonPath + "/" + act.getActId() + act.getContent().getContentId() + "_reply.h5");
                                    } else {
                                        if (f == null) {
                                            file1 = new File(lessonPath + "/" + act.getContent().getAnswer().getDataId() + "." + act.getContent().getAnswer().getData());
                                        }
                                    }
                                    InputStream inputStream = null;
                                    if (tmp != null) {
                                        inputStream = new FileInputStream(tmp);
                                    } else if (buf != null && buf.length > 0) {
                                        inputStream = new ByteArrayInputStream(buf);
                                    }
                                    // Same inline-payload condition as for screenshots. The length
                                    // written comes from the answer's fileLen, not from the
                                    // stream.
                                    if (Persent.current != null && (buf != null || tmp != null)) {
                                        if (Persent.current.getConMode()==4 || iApp.getCenterVersionCode()<4 || Persent.current.getPcVersionCode()<4){
                                            Utils.cutFile(inputStream, answerPb.getAnswerData().getFileLen(), file1);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    // Listeners are notified only when the answered act is the one currently open.
                    if (Act.current != null && Act.current.getActId() == act.getActId()) {
                        EventBus.getDefault().post(new GroupEvent(12));
                    }
                    // Message 1 is sent for every reply that carries an answer, whatever its type.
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

            // Errors here are ignored, so a failed fetch leaves the act unchanged.
            @Override
            public void oError(int errcode) {

            }
        }));
    }
}
