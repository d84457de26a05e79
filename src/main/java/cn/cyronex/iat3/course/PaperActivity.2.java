package cn.cyronex.iat3.course;

import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.InjectView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.TPCallBack;
import cn.cyronex.iat3.course.view.MyViewPager;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 答题活动
 */
public class PaperActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(R.id.submit)
    TextView submit;        //提交答案按钮
    @InjectView(R.id.testvp)
    MyViewPager testvp;     //答题页面viewpager

    private IatApplication iApp;
    private Handler handler;
    /**
     * Answer files live here as actId and contentId joined with no separator plus a suffix. For
     * example, actId "12" and contentId "34" give lessonPath/1234_reply2.jpg. The _reply2 file
     * holds the pending answer, and _reply holds the copy made after a successful submit.
     */
    private String lessonPath;
    private List<Content> contents;
    private Dialog sdialog;
    /**
     * noAnswerSeq is the 1-based position of the first unanswered item, with 0 meaning none was
     * found; noAnswer is the count. Both send methods keep incrementing them, so submitAnswer
     * resets them first.
     */
    private int noAnswerSeq,noAnswer;
    /**
     * Set when at least one pending image or h5 answer file exists. The in-class submit then takes
     * the two-step path.
     */
    private boolean needSvr;

    /**
     * 提交答案
     */
    private void submitAnswer() {
        // Blocks repeated taps while the dialog is open; only the cancel button enables submit
        // again.
        submit.setEnabled(false);
        noAnswerSeq = 0; // 第一道未做题
        noAnswer = 0;
        needSvr = false; //有文件结果
        int exceptCount = 0;
        for (int i = 0; i < contents.size(); i++) {
            String cacheData = contents.get(i).getCacheData();
            String data = contents.get(i).getAnswer().getData();
            int mimeType = contents.get(i).getAnswer().getMimeType();
            if (mimeType == 2) { //图片
                File file = new File(lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply2.jpg");
                if (!file.exists()) {
                    if (noAnswerSeq == 0) noAnswerSeq = i + 1;
                    noAnswer++;
                    if (new File(lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply.jpg").exists()) {
                        // exceptCount counts items that are unanswered now but still have an
                        // earlier saved answer, either a _reply file or stored data. The dialog
                        // reports this count separately.
                        exceptCount++;
                    }
                } else //有文件结果 走发送文件流程
                    needSvr = true;
            } else if (mimeType == 1) { //文本
                if (Utils.isNoEmpty(cacheData)) {
                    // For type 24001, a cache equal to either zero string counts as unanswered.
                    // For other types, any non-empty cache counts as answered.
                    if (contents.get(i).getType() == 24001
                            && (cacheData.equals("000000000000") || cacheData.equals("000000"))) {
                        if (noAnswerSeq == 0) noAnswerSeq = i + 1;
                        noAnswer++;
                        if ((contents.get(i).getType() == 24001 && data != null && !data.equals("000000000000") && !data.equals("000000"))
                                || (contents.get(i).getType() != 24001 && Utils.isNoEmpty(data)))
                            exceptCount++;
                    }
                } else {
                    if (noAnswerSeq == 0) noAnswerSeq = i + 1;
                    noAnswer++;
                    if ((contents.get(i).getType() == 24001 && data != null && !data.equals("000000000000") && !data.equals("000000"))
                            || (contents.get(i).getType() != 24001 && Utils.isNoEmpty(data)))
                        exceptCount++;
                }
            } else if (mimeType == 6) {//h5
                // An h5 item with h5Type 1 needs a non-empty _reply2.h5 file. One with h5Type 0
                // needs cached text. Any other h5Type is counted neither way.
                if (contents.get(i).getH5Type() == 1) {
                    File file = new File(lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply2.h5");
                    // An empty h5 file counts as unanswered, unlike the image check, which needs
                    // only existence.
                    if (file.exists() && file.length() > 0) { //有文件结果 走发送文件流程
                        needSvr = true;
                    } else {
                        if (noAnswerSeq == 0) noAnswerSeq = i + 1;
                        noAnswer++;
                        if (new File(lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply.h5").exists()) {
                            exceptCount++;
                        }
                    }
                } else if (contents.get(i).getH5Type() == 0) {
                    if (! Utils.isNoEmpty(contents.get(i).getCacheData())) {
                        if (noAnswerSeq == 0)
                            noAnswerSeq = i + 1;
                        noAnswer++;
                        if (Utils.isNoEmpty(data))
                            exceptCount++;
                    }
                }
            }
        }
        sdialog = new Dialog(this, R.style.Dialog_FS);
        View view = LayoutInflater.from(this).inflate(
                R.layout.s_paper_sub_dialog, null);
        TextView cancelTv = (TextView)view.findViewById(R.id.cancel);
        TextView dataTv = (TextView)view.findViewById(R.id.data_tv);
        TextView dataTv2 = (TextView)view.findViewById(R.id.data_tv2);
        ImageView iconIv = (ImageView)view.findViewById(R.id.icon_iv);
        TextView sureTv = (TextView)view.findViewById(R.id.sure);
        if (noAnswer != 0) {
            dataTv.setText(String.format(getString(R.string.no_answer_num), noAnswer));
            cancelTv.setText(getString(R.string.finish_act));
            iconIv.setImageResource(R.drawable.s_paper_no);
            if (exceptCount > 0) {
                dataTv2.setVisibility(View.VISIBLE);
                dataTv2.setText(String.format(getString(R.string.paper_except_answer), exceptCount));
            }
        } else {
            dataTv.setText(getString(R.string.can_sub));
            cancelTv.setText(getString(R.string.check_up));
            iconIv.setImageResource(R.drawable.s_paper_yes);
        }
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // noAnswerSeq is 1-based, so subtract 1 for the pager index. With no unanswered
                // item, go to the first page.
                if (noAnswer == 0 || noAnswerSeq <= 0) {
                    testvp.setCurrentItem(0, false);
                } else {
                    testvp.setCurrentItem(noAnswerSeq - 1, false);
                }
                submit.setEnabled(true);
                sdialog.dismiss();
            }
        });
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches show the same toast. Activity type 20000 takes the in-class path,
                // and everything else takes the out-of-class path with type 0.
                if (Act.current.getActType() == 20000) {
                    ToastUtils.showShortToast(getString(R.string.submiting));
                    subAnswerInClazz(needSvr);
                } else {
                    ToastUtils.showShortToast(getString(R.string.submiting));
                    subOutClazz(0);
                }
            }
        });
        sdialog.setContentView(view);
        // Tapping outside does not close the dialog.
        sdialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = sdialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // The dialog is 300 px narrower than the screen.
        lp.width = iApp.getScreenWidth() - 300;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        sdialog.getWindow().setAttributes(lp);
        sdialog.show();
    }

    /**
     * 提交课中答案
     * @param needSvr 有文件添加需走文件发送流程
     */
    private void subAnswerInClazz(boolean needSvr){
        // The two-step path runs only when Persent.current is non-null, its conMode is not 4, and
        // both version codes are at least 4. Otherwise the files travel with the emit in
        // subInClazz(null).
        boolean tongbu = false;
        if (needSvr && null != Persent.current
                && Persent.current.getConMode() != 4
                && Persent.current.getPcVersionCode() >= 4
                && iApp.getCenterVersionCode() >= 4) {
            tongbu = true;
        }
        if (tongbu) {
            subOutClazz(1);
        } else {
            subInClazz(null);
        }
    }

    /**
     * 课中发送
     */
    private void subInClazz(StudentProto.SubmitActAnswerRes result) {
        LessonProto.SubmitAnswerReq.Builder submitAnswerReq = LessonProto.SubmitAnswerReq.newBuilder();
        LessonProto.SubmitAnswerPb.Builder submitAnswerPb = LessonProto.SubmitAnswerPb.newBuilder();
        submitAnswerPb.setNum(Act.current.getSeqNum());
        List<File> files = new ArrayList<File>();
        for (int i = 0; i < contents.size(); i++) {
            LessonProto.SubmitAnswerPb.Builder submitAnswerPbChild = LessonProto.SubmitAnswerPb.newBuilder();
            submitAnswerPbChild.setNum(contents.get(i).getSeqNum());
            CommunalProto.DataResourcePb.Builder dataSubPb = CommunalProto.DataResourcePb.newBuilder();
            dataSubPb.setId(0L);
            if (result != null) {
                if(result.getAnswerFileIdsCount() > 0) {
                    for (int j = 0; j < result.getAnswerFileIdsCount(); j++) {
                        // The string contentId is matched against the numeric id from the
                        // response. A content with no match keeps data id 0 and no answerId.
                        if(contents.get(i).getContentId().equals("" + result.getAnswerFileIds(j).getContentId())) {
                            dataSubPb.setId(result.getAnswerFileIds(j).getDataId());
                            submitAnswerPbChild.setAnswerId(result.getAnswerFileIds(j).getAnswerId());
                            break;
                        }
                    }
                }
            }
            String cacheData = contents.get(i).getCacheData();
            int mimeType = contents.get(i).getAnswer().getMimeType();
            if (mimeType == 2) {
                File file = new File(lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply2.jpg");
                if (file.exists()) {
                    // When the first request returned file ids, the item points at that data id
                    // instead. The file is not added to the emit list, and the length is sent as
                    // 0.
                    if(result != null && result.getAnswerFileIdsCount() > 0) {
                        dataSubPb.setFileLen(0L);
                    } else {
                        files.add(file);
                        dataSubPb.setFileLen((int) file.length());
                    }
                    dataSubPb.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
                    dataSubPb.setMimeType(CommunalProto.MimeType2.MT_IMAGE);
                    dataSubPb.setData("jpg");
                    submitAnswerPbChild.setAnswer(dataSubPb.build());
                } else {
                    if (noAnswerSeq == 0) noAnswerSeq = i + 1;
                    noAnswer++;
                }
            } else if (mimeType == 1) {
                if (Utils.isNoEmpty(cacheData)
                        && (contents.get(i).getType() != 24001 || (!cacheData.equals("000000000000") && !cacheData.equals("000000")))) {
                    dataSubPb.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                    dataSubPb.setMimeType(CommunalProto.MimeType2.MT_TEXT);
                    dataSubPb.setFileLen(0L);
                    dataSubPb.setData(cacheData);
                    submitAnswerPbChild.setAnswer(dataSubPb.build());
                } else {
                    if (noAnswerSeq == 0) noAnswerSeq = i + 1;
                    noAnswer++;
                }
            } else if (mimeType == 6) { //h5
                if (contents.get(i).getH5Type() == 1) {
                    File file = new File(lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply2.h5");
                    if (file.exists() && file.length() > 0) { //有文件结果
                        if(result != null && result.getAnswerFileIdsCount() > 0) {
                            dataSubPb.setFileLen(0L);
                        } else {
                            files.add(file);
                            dataSubPb.setFileLen((int)file.length());
                        }
                        dataSubPb.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
                        dataSubPb.setMimeType(CommunalProto.MimeType2.MT_H5);
                        dataSubPb.setData("h5");
                        submitAnswerPbChild.setAnswer(dataSubPb.build());
                    } else {
                        if (noAnswerSeq == 0) noAnswerSeq = i + 1;
                        noAnswer++;
                    }
                } else if (contents.get(i).getH5Type() == 0) { //文本
                    if (Utils.isNoEmpty(contents.get(i).getCacheData())) {
                        dataSubPb.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                        dataSubPb.setMimeType(CommunalProto.MimeType2.MT_H5);
                        dataSubPb.setFileLen(0L);
                        dataSubPb.setData(contents.get(i).getCacheData());
                        submitAnswerPbChild.setAnswer(dataSubPb.build());
                    } else {
                        if (noAnswerSeq == 0) noAnswerSeq = i + 1;
                        noAnswer++;
                    }
                }
            }
            // A child is added for every content, answered or not, so the request carries one
            // entry per item in list order.
            submitAnswerPb.addSubAnswers(submitAnswerPbChild.build());
        }
        LessonProto.SubmitAnswerReq subPb = submitAnswerReq.setAnswer(submitAnswerPb.build()).build();
        PersentLessonActivity.client.emit(302053, subPb.toByteArray(), files, new ProtoCallback(
                LessonProto.SubmitAnswerRes.class, new TPCallBack<LessonProto.SubmitAnswerRes>() {

            @Override
            public void onData(LessonProto.SubmitAnswerRes subAnswerRes, byte[] data,
                               File file) {
                // The act is closed only when the response carries a score.
                if (subAnswerRes.hasScore())
                    Act.current.close(iApp, subAnswerRes.getScore(),iApp.getLastStuId(),
                                                 iApp.getUserDataPath() +"/"+ Act.current.getCourseId() +"/actFile");
                // After success, cached answers become the stored answers, and each pending
                // _reply2 file is copied over _reply. This lets later checks find the submitted
                // version.
                for (int i = 0; i < contents.size(); i++) {
                    String data_now = contents.get(i).getCacheData();
                    if (Utils.isNoEmpty(data_now)) {
                        contents.get(i).setAnswer(iApp,data_now);
                    }
                    int mimeType = contents.get(i).getAnswer().getMimeType();
                    if (mimeType == 2) {
                        String fileName = lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply.jpg";
                        String fileName_ = lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply2.jpg";
                        if (new File(fileName_).exists())
                            Utils.copyFile(fileName_, fileName);
                    } else if (mimeType == 6) {
                        if (contents.get(i).getH5Type() == 1) { //修改DB的值
                            contents.get(i).setAnswerStroageType(iApp.getEachDBManager(),CommunalProto.StorageType.LOCAL_FILE);
                        } else {
                            contents.get(i).setAnswerStroageType(iApp.getEachDBManager(),CommunalProto.StorageType.SHORT_TEXT);
                        }
                        String fileName = lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply.h5";
                        String fileName_ = lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply2.h5";
                        if (new File(fileName_).exists())
                            Utils.copyFile(fileName_, fileName);
                    }
                }
                // Message 3 tells the handler the submit succeeded; message 2 signals failure.
                handler.sendEmptyMessage(3);//成功
            }

            @Override
            public void oError(int errorCode) {
                handler.sendEmptyMessage(2);
            }
        }));
    }

    /**
     * 课外发送
     * @param type 0 课外完全发送 1 课中先提交获取文件id，再发送文件
     */
    private void subOutClazz(int type) {
        StudentProto.SubmitActAnswerReq.Builder bl = StudentProto.SubmitActAnswerReq
                .newBuilder();
        StudentProto.ActAnswerPb.Builder blc = StudentProto.ActAnswerPb
                .newBuilder();
        // Long.parseLong throws NumberFormatException if an id is not numeric.
        blc.setActId(Long.parseLong(Act.current.getActId()));
        blc.setContentId(Long.parseLong(Act.current.getContent().getContentId()));
        for (int i = 0; i < contents.size(); i++) { // 集合中添加元素
            String data_cache = contents.get(i).getCacheData();
            String data = contents.get(i).getAnswer().getData();
            // Unlike the in-class path, an item counts as answered here if either the cached or
            // the stored answer is non-empty and not one of the two zero strings. The cached value
            // is preferred.
            if (((data_cache != null && !data_cache.equals("000000000000") && !data_cache.equals("000000") && !TextUtils.isEmpty(data_cache))
                    || (data != null && !data.equals("000000000000") && !data.equals("000000") && !TextUtils.isEmpty(data)))) {
                StudentProto.ActAnswerPb.Builder blo = StudentProto.ActAnswerPb.newBuilder();
                blo.setActId(Long.parseLong(Act.current.getActId()));
                blo.setContentId(Long.parseLong(contents.get(i).getContentId()));
                CommunalProto.DataResourcePb.Builder dataSubPb = CommunalProto.DataResourcePb.newBuilder();
                dataSubPb.setId(0L);
                if (contents.get(i).getAnswer().getMimeType() == 2) {
                    dataSubPb.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
                    dataSubPb.setMimeType(CommunalProto.MimeType2.MT_IMAGE);
                    dataSubPb.setData(Utils.isNoEmpty(data_cache) ? data_cache : data);
                } else if (contents.get(i).getAnswer().getMimeType() == 1) {
                    dataSubPb.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                    dataSubPb.setMimeType(CommunalProto.MimeType2.MT_TEXT);
                    dataSubPb.setData(Utils.isNoEmpty(data_cache) ? data_cache : data);
                } else if (contents.get(i).getAnswer().getMimeType() == 6) {
                    if (contents.get(i).getH5Type() == 1) {
                        dataSubPb.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
                    } else {
                        dataSubPb.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                    }
                    dataSubPb.setMimeType(CommunalProto.MimeType2.MT_H5);
                    dataSubPb.setData(Utils.isNoEmpty(data_cache) ? data_cache : data);
                }
                blo.setAnswer(dataSubPb.build());
                // Only answered items are added; unanswered ones are left out of the request.
                blc.addSubAnswers(blo.build());
            } else { //未做的题
                if (noAnswerSeq == 0) noAnswerSeq = i + 1;
                noAnswer++;
            }
        }
        StudentProto.SubmitActAnswerReq subOne = bl.setAnswer(blc.build()).build();
        HashMap params = Utils.centerToBytes(
                501046, subOne.toByteArray());
        for (int i = 0; i < contents.size(); i++) {
            String photoPath = contents.get(i).getCacheData();
            // Files are attached only for type 24002 and only when the file exists. The key is the
            // cached path, which is relative to lessonPath.
            if (photoPath != null && !photoPath.equals("000000000000")
                    && !photoPath.equals("000000") && !TextUtils.isEmpty(photoPath)
                    && contents.get(i).getType() == 24002
                    && new File(lessonPath + "/" + photoPath).exists())
                params.put(photoPath,new File(lessonPath + "/" + photoPath));
        }

        MyHttpUtils.getInstance().request(iApp,params,
                StudentProto.SubmitActAnswerRes.class,
                new MyHttpUtils.OnDataListener<StudentProto.SubmitActAnswerRes>() {

            @Override
            public void onSuccess(StudentProto.SubmitActAnswerRes arg) {
                if (type == 0) { //课外回答
                    for (int i = 0; i < contents.size(); i++) {
                        String data_now = contents.get(i).getCacheData();
                        if (Utils.isNoEmpty(data_now)) {
                            contents.get(i).setAnswer(iApp,data_now);
                        }
                        int mimeType = contents.get(i).getAnswer().getMimeType();
                        if (mimeType == 2) {
                            String fileName = lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply.jpg";
                            String fileName_ = lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply2.jpg";
                            if (new File(fileName_).exists())
                                Utils.copyFile(fileName_, fileName);
                        } else if (mimeType == 6) {
                            if (contents.get(i).getH5Type() == 1) { //修改DB的值
                                contents.get(i).setAnswerStroageType(iApp.getEachDBManager(), CommunalProto.StorageType.LOCAL_FILE);
                            } else {
                                contents.get(i).setAnswerStroageType(iApp.getEachDBManager(), CommunalProto.StorageType.SHORT_TEXT);
                            }
                            String fileName = lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply.h5";
                            String fileName_ = lessonPath + "/" + Act.current.getActId() + contents.get(i).getContentId() + "_reply2.h5";
                            if (new File(fileName_).exists())
                                Utils.copyFile(fileName_, fileName);
                        }
                    }
                    // A returned act is reset to isBack 0, and its status and the answer-finish
                    // flag are updated.
                    if(Act.current.getIsBack() == 1){
                        Act.current.setIsBack(0,iApp.getEachDBManager());
                        Act.current.setStatus(iApp);
                        iApp.getSysConfig().setAnswerFinish(false);
                    }
                    handler.sendEmptyMessage(3);//成功
                } else { //1: 已获取文件id，课中发送文件
                    subInClazz(arg);
                }
            }
            @Override
            public void onFailed(int error) {
                if (error == 90007) {
                    handler.sendEmptyMessage(7);
                } else if (error == 10004) {//活动已经关闭，不能提交答案
                    ToastUtils.showShortToast(getString(R.string.closed_act));
                } else if (error == 10006) {
                    ToastUtils.showShortToast(getString(R.string.answer_marked));
                    Act.current.setStatus(3,iApp.getEachDBManager());
                    // The dialog must be dismissed on the UI thread, and this callback may run
                    // elsewhere.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != sdialog) sdialog.dismiss();
                        }
                    });
                } else
                    handler.sendEmptyMessage(2);//失败
            }
        });
    }
}
